/*
 * A license page whose one tappable text opens LicenseOrPolicyActivity with "type" set to 4.
 * Previous pops one back-stack entry, and next closes the host activity through closeActivity, so
 * it must be hosted by DeviceOptionMenuActivity.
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

public class LicenseFragment extends EasyLinkStepFragment
{
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // The view tree is inflated once and reused when the page comes back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_license, null);
        }

        initViews();
        // Runs after initViews, because it uses licenseText.
        setupListeners();
        setupExtra();
        initLayout(rootView);
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    public void onNextClick() {
        super.onNextClick();
        if (getActivity() == null)
            return;

        ((DeviceOptionMenuActivity) getActivity()).closeActivity();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        if (getActivity() == null)
            return;

        getActivity().getSupportFragmentManager().popBackStack();
    }
    
    public void setupListeners()
    {
        licenseText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
            	Intent intent = new Intent();
                intent.setClass(getActivity(), LicenseOrPolicyActivity.class);
                // Passes 4 as the "type" extra; the started activity decides what that value
                // selects.
                intent.putExtra("type", 4);
            	getActivity().startActivity(intent);
            	// Slides the new activity in from the right over this one.
            	getActivity().overridePendingTransition( R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
            }  	
        });
    }
    
    private TextView licenseText ;
    public void initViews()
    {
    	setTitleText(rootView, this.getString(R.string.harman_license_title));
    	licenseText = (TextView) rootView.findViewById(R.id.txt_license);
    }
    
    public void setupExtra()
    {
    }
}
