/*
 * Shows a Spotify help step with two tap targets: a learn-more text that opens the Spotify Connect
 * web page through a generic VIEW intent, and an open row that launches the Spotify app.
 * onCreateView inflates the layout once, then on each call looks up the views, binds both
 * handlers, applies the base step layout and sets the title from application resources. Back pops
 * this fragment from the back stack, while next only runs the base behaviour.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class ProductHelpFragment extends EasyLinkStepFragment {
    private View rootView;

    private RelativeLayout openLayout;
    private TextView learnMoreText;
    public ProductHelpFragment() {
        // Required empty public constructor
        this.rootView = null;
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    public void onSetup() {
    }

    public void bindSpotifyClicks() {
        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://spotify.com/connect");
                intent.setData(content_url);
                getActivity().startActivity(intent);
            }
        });
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = WAApplication.instance.getApplicationContext();
                PackageManager packageManager = ctx.getPackageManager();
                // The package manager returns a launch intent only when the Spotify package is
                // installed and has a launcher activity; a null result sends the user to the Play
                // Store listing instead.
                Intent intent = packageManager.getLaunchIntentForPackage("com.spotify.music");
                if (intent == null) {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
                    intent.setData(content_url);
                    // This branch starts the store page through the fragment and leaves the option
                    // menu activity open.
                    startActivity(intent);
                } else { // 如果已安装，直接打开
                    getActivity().startActivity(intent);
                    // Once the app is launched the option menu activity finishes, so returning
                    // from Spotify does not come back to this screen.
                    getActivity().finish();
                }
            }
        });
    }
    public void initViews() {
        openLayout = rootView.findViewById(R.id.rl_open);
        learnMoreText = rootView.findViewById(R.id.txt_learn_more);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify, null);
        }
        // initViews must come before bindSpotifyClicks, because both listeners are attached to the
        // views it looks up.
        initViews();
        bindSpotifyClicks();

        onSetup();
        initLayout(rootView);

        setTitleText(rootView, WAApplication.instance.getResources().getString(R.string.harman_spotify_title));

        return rootView;
    }
}
