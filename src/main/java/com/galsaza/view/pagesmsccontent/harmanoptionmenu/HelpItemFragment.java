/*
 * Shows one FAQ answer, chosen by a title string set before the page is displayed. initViews sets
 * the page title and binds views, then updateContent compares the title with FAQ item strings 1,
 * 3, 4 and 5 and fills the text, varying by device model for some items. Previous pops one
 * back-stack entry to return to the list, and next finishes the host activity.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import config.DisplayConfig;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class HelpItemFragment extends EasyLinkStepFragment
{
    private View rootView = null;

    /**
     * Must be set before onCreateView. When it is empty, neither the page title nor the content is
     * set, and the layout defaults remain.
     */
    private String title;
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_help_item, null);
        }

        initViews();
        setupListeners();
        updateContent();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onNextClick() {
        super.onNextClick();
        if (getActivity() == null)
            return;

        // finish here runs without the slide transition that closeActivity adds.
        getActivity().finish();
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
    }
    
    private TextView contentText;
    private ImageView alexaIcon;
    public void updateContent()
    {
        if(StringUtils.isEmpty(title))
            return;
        
        // The title is compared with strings read now, so a title that matches none of the four
        // items leaves the text as the layout set it.
        if(title.equals(getString(R.string.harman_faq_item1)))
        {
            // Case-insensitive model match with three outcomes; the first keyword is checked
            // before the second, and any other model gets the default text.
            if(WAApplication.instance.currentDevice.model.toUpperCase().contains("Portable".toUpperCase()))
                contentText.setText(getString(R.string.harman_faq_item1_content_portable));
            else if(WAApplication.instance.currentDevice.model.toUpperCase().contains("Astra".toUpperCase()))
                contentText.setText(getString(R.string.harman_faq_item1_content_astra));
            else
                contentText.setText(getString(R.string.harman_faq_item1_content_allure));
        }
        else if (title.equals(getString(R.string.harman_faq_item3)))
        {
            // The icon is only ever made visible here; otherwise the layout's visibility holds.
            if(DisplayConfig.showAlexaIcon)
                alexaIcon.setVisibility(View.VISIBLE);
            
            contentText.setText(getString(R.string.harman_faq_item3_content));
        }
        else if (title.equals(getString(R.string.harman_faq_item4)))
        {
            if (WAApplication.instance.currentDevice.model.toUpperCase().contains("Astra".toUpperCase()))
                contentText.setText(getString(R.string.harman_faq_item4_content_astra));
            else
                contentText.setText(getString(R.string.harman_faq_item4_content));
        }
        else if (title.equals(getString(R.string.harman_faq_item5)))
        {
            contentText.setText(getString(R.string.harman_faq_item5_content));
        }
    }
    
    public void initViews()
    {
        if(!StringUtils.isEmpty(title))
            setTitleText(rootView, title);
        
        contentText = (TextView) rootView.findViewById(R.id.txt_content);
        alexaIcon = (ImageView) rootView.findViewById(R.id.alexa_icon);
    }
}
