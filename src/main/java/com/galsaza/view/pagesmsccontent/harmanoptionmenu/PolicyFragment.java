/*
 * Shows the policy step inside DeviceOptionMenuActivity: a title and a policy text that, when
 * tapped, opens LicenseOrPolicyActivity with type 3 in its extras. onCreateView inflates the
 * layout only once and keeps it in rootView, then on every call looks up the views, attaches the
 * click handler and applies the base step layout. The next button closes the whole option menu
 * activity, while the back button pops this fragment off the fragment back stack.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.amazon.LicenseOrPolicyActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class PolicyFragment extends EasyLinkStepFragment {
    private View rootView;
    private TextView policyText;

    public PolicyFragment() {
        // Required empty public constructor
        rootView = null;
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        // The cast assumes the host is DeviceOptionMenuActivity; the null check skips the close
        // when the fragment is no longer attached.
        if (getActivity() != null) {
            ((DeviceOptionMenuActivity)getActivity()).closeActivity();
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void bindPolicyClick() {
        this.policyText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LicenseOrPolicyActivity.class);
                intent.putExtra("type", 3);
                getActivity().startActivity(intent);
                // Called right after startActivity, so the slide animations replace the default
                // transition into the policy page.
                getActivity().overridePendingTransition(R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_left_out);
            }
        });
    }
    public void initViews() {
        setTitleText(rootView, getString(R.string.harman_policy_title));
        // initViews must run before bindPolicyClick, which attaches its listener to the view found
        // here.
        policyText = rootView.findViewById(R.id.txt_policy);
    }
    public void onSetup() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)  {
            rootView = inflater.inflate(R.layout.frag_policy, null);
        }

        initViews();
        bindPolicyClick();
        onSetup();
        initLayout(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
