/*
 * One page of the Alexa intro pager, with the page number taken from the "num" argument. Page 1
 * only inflates its layout. Page 2 also shows an image chosen from DisplayConfig.useAlexaLayout
 * and LinkDeviceAddActivity.timeout, plus a two-part hint whose second part is underlined and
 * colored. Tapping that hint opens LicenseOrPolicyActivity for a result, and agreeing there jumps
 * straight to LinkDeviceAddActivity. The hint is visible only while AppStatus reports a first
 * start.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.data.AppStatus;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.DisplayConfig;

public class AlexaIntroPagerFragment extends Fragment {
    private View rootView;
    /**
     * Overwritten in onCreateView from the "num" argument before bindContent reads it.
     */
    private int pageNumber = 1;
    private ImageView pagerImage;
    private SpannableString hintSpan;

    private TextView hintView;

    private void bindHintClick() {
        if (hintView != null) {
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LicenseOrPolicyActivity.class);
                    intent.putExtra("type", 1);
                    // Type 1 makes LicenseOrPolicyActivity show its agree button; onActivityResult
                    // matches the 12103 request code again.
                    startActivityForResult(intent, 12103);
                    getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
                }
            });
        }
    }

    private void bindContent() {
        String hint1 = getString(R.string.harman_alexa_intro_click1);
        String hint2 = getString(R.string.harman_alexa_intro_click2);
        // The styled range starts at hint1.length() and runs to the end, so it covers the joining
        // space and all of hint2. For example, hint1 "Read" and hint2 "terms" give "Read terms"
        // with the span over indices 4 to 10, which is " terms".
        String hintAll = hint1 + " " + hint2;
        hintSpan = new SpannableString(hintAll);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        hintSpan.setSpan(underlineSpan, hint1.length(), hintAll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.harman_alexabtn_00ABF0)), hint1.length(), hintAll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only page 2 looks up views here. On page 1 hintView stays null, so no click is bound and
        // onResume leaves the page alone.
        switch (pageNumber) {
            case 2:
                pagerImage = (ImageView) rootView.findViewById(R.id.pager_img);
                hintView = (TextView) rootView.findViewById(R.id.hint_first);
                if (hintView != null) {
                    hintView.setText(hintSpan);
                }

                if (DisplayConfig.useAlexaLayout) {
                    if (pagerImage != null) {
                        // Values of timeout other than 0, 1 or 2 keep whatever image the layout
                        // declares.
                        if (LinkDeviceAddActivity.timeout == 0) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2_basic);
                        } else if (LinkDeviceAddActivity.timeout == 1) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2_basic_portable);
                        } else if (LinkDeviceAddActivity.timeout == 2) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2_basic_astra);
                        }
                    }

                    TextView txtHint1 = (TextView) rootView.findViewById(R.id.hint1);
                    ImageView alexaIcon = (ImageView) rootView.findViewById(R.id.alexa_icon);

                    // The alternate layout hides hint1 with INVISIBLE, so it still takes up space,
                    // and reveals the Alexa icon instead.
                    if (txtHint1 != null) {
                        txtHint1.setVisibility(View.INVISIBLE);
                    }

                    if (alexaIcon != null) {
                        alexaIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (pagerImage != null) {
                        if (LinkDeviceAddActivity.timeout == 0) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2);
                        } else if (LinkDeviceAddActivity.timeout == 1) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2_portable);
                        } else if (LinkDeviceAddActivity.timeout == 2) {
                            pagerImage.setImageResource(R.drawable.deviceaddflow_alexa_intro_pic2_astra);
                        }
                    }
                }
                break;
        }
    }

    public static AlexaIntroPagerFragment newInstance() {
        return new AlexaIntroPagerFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12103) {
            // 12104 is the result LicenseOrPolicyActivity sets when its agree button is pressed.
            // Any other result, including a plain back, leaves this page as it is.
            if (resultCode == 12104) {
                AppStatus.setFirstStart(false);
                startActivity(new Intent(getActivity(), LinkDeviceAddActivity.class));
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments() must not be null here; AmazonAlexaIntroActivity sets "num" to 1 or 2. Any
        // other value inflates nothing, and the fragment returns a null view.
        int num = bundle.getInt("num");
        pageNumber = num;
        switch (num) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_frag_amazon_alexa_intro_pager1, container, false);
                break;

            case 2:
                rootView = inflater.inflate(R.layout.fragment_frag_amazon_alexa_intro_pager2, container, false);
                break;

            default:
                break;
        }

        bindContent();

        bindHintClick();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hintView != null) {
            // Checked on every resume, so coming back to this page after the first-start flag has
            // been cleared hides the hint.
            if (AppStatus.isFirstStart()) {
                hintView.setVisibility(View.VISIBLE);
            } else
                hintView.setVisibility(View.INVISIBLE);
        }
    }
}
