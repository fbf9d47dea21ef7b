/*
 * A step page that shows a configure-wifi title, two hint lines and a device image. Callers set
 * flags before showing it: setFirstStep picks the string set, setUseDrawable picks how the image
 * is chosen, and setPopFour and setPopEight set how far back the previous action goes.
 * onCreateView inflates the layout only once, then rebinds texts and the image each time it runs.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinor.DrawableTintUtils;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class AlexaConfigureFragment extends EasyLinkStepFragment
{
	private View rootView = null;

	/**
	 * True selects the title1, hint1 and hint2 strings; false selects title2, hint3 and hint4.
	 */
	private boolean isFirstStep;
	/**
	 * popFour and popEight set how many times onPrevClick calls popBackStack(). popFour wins
	 * when both are set.
	 */
	private boolean popFour;
	private boolean popEight;
	/**
	 * True picks the image by device model name; false picks it by LinkDeviceAddActivity.timeout.
	 */
	private boolean useDrawable;
	
public void setPopFour(boolean popFour)
{
    this.popFour = popFour;
}

	
public void setPopEight(boolean popEight)
	{
	    this.popEight = popEight;
	}

	
public void setUseDrawable(boolean useDrawable)
    {
        this.useDrawable = useDrawable;
    }

    
    public void setFirstStep(boolean isFirstStep)
    {
        this.isFirstStep = isFirstStep;
    }
    
	/**
	 * Uses alexaImage, so it must run after initViews has bound the views, as onCreateView does.
	 */
	public void updateImage()
	{	
	    if (useDrawable)
        {
	        // Both the model and each keyword are uppercased, so the match ignores case. The first
	        // keyword gives 002 and the second 003, and the first is checked first. When the
	        // lookup returns null, the image is left as the layout set it.
	        String imageName = "alexa_far_001";
	        if(WAApplication.instance.currentDevice.model.toUpperCase().contains("Portable".toUpperCase()))
	            imageName = "alexa_far_002";
	        else if(WAApplication.instance.currentDevice.model.toUpperCase().contains("Astra".toUpperCase()))
	            imageName = "alexa_far_003";
	        
	        Drawable bd = DrawableTintUtils.getDrawableByName(WAApplication.instance, 0, imageName);
            if (null != bd)
            {
                alexaImage.setBackgroundDrawable(bd);
            }
        }
        else
        {
            // Only timeout values 0, 1 and 2 set an image; any other value leaves it unchanged.
            switch (LinkDeviceAddActivity.timeout)
            {
                case 0:
                    alexaImage.setImageResource(R.drawable.alexa_far_001);
                    break;
                case 1:
                    alexaImage.setImageResource(R.drawable.alexa_far_002);
                    break;
                case 2:
                    alexaImage.setImageResource(R.drawable.alexa_far_003);
                    break;
            }
        }
	}
	
	public void setupListeners()
	{
	    
	}
	
	private ImageView alexaImage; 
	private TextView titleText; 
	private TextView learnMoreText;
	
	public void initViews()
	{
	    // Resets the shared static pageIndex each time the views are built.
	    LinkDeviceAddActivity.pageIndex = 0;
	    
		alexaImage = (ImageView) rootView.findViewById(R.id.vimg1);
		titleText = (TextView) rootView.findViewById(R.id.vtxt1);
		learnMoreText = (TextView) rootView.findViewById(R.id.tv_learnMore);
		if(isFirstStep)
		{
		    setTitleText(rootView, this.getString(R.string.harman_ble_configure_title1));
	        titleText.setText(getString(R.string.harman_ble_configure_hint1));
	        learnMoreText.setText(getString(R.string.harman_ble_configure_hint2));
		}
		else
		{
		    setTitleText(rootView, this.getString(R.string.harman_ble_configure_title2));
		    titleText.setText(getString(R.string.harman_ble_configure_hint3));
            learnMoreText.setText(getString(R.string.harman_ble_configure_hint4));
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // The view tree is kept across onCreateView calls, so returning through the back stack
        // reuses it. It is inflated with a null parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_configure_wifi, null);
        }

        initViews();
        setupListeners();
        updateImage();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();
        
        if (getActivity() == null)
            return;
        
        // popFour makes four popBackStack() calls, popEight eight, and neither just one.
        if(popFour)
        {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (popEight)
        {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else
            getActivity().getSupportFragmentManager().popBackStack();
    }
}
