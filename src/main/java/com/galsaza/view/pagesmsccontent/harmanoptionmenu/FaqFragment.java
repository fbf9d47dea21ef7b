/*
 * The FAQ list page, with six tappable items. Each item opens a help page in the host activity's
 * frame and adds it to the back stack, so going back from that page returns here. Both next and
 * previous close the whole activity through closeActivity. The casts mean it must be hosted by
 * DeviceOptionMenuActivity.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class FaqFragment extends EasyLinkStepFragment
{
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view tree is inflated once and reused when the page comes back from the back stack.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_option_faq, null);
        }

        initViews();
        // Runs after initViews because it needs the six item views to be bound.
        setupListeners();
        setupExtra();
        initLayout(rootView);
        return rootView;
    }

    @Override
    public void onNextClick()
    {
        super.onNextClick();
        if (getActivity() == null)
            return;

        ((DeviceOptionMenuActivity) getActivity()).closeActivity();
    }

    @Override
    public void onPrevClick()
    {
        super.onPrevClick();
        if (getActivity() == null)
            return;

        ((DeviceOptionMenuActivity) getActivity()).closeActivity();
    }

    public void setupListeners()
    {
        faqItem1.setOnClickListener(faqClickListener);
        faqItem2.setOnClickListener(faqClickListener);
        faqItem3.setOnClickListener(faqClickListener);
        faqItem4.setOnClickListener(faqClickListener);
        faqItem5.setOnClickListener(faqClickListener);
        faqItem6.setOnClickListener(faqClickListener);
    }

    /**
     * One shared listener that finds the clicked item by comparing view references.
     */
    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            if (arg0 == faqItem1)
            {
                // HelpItemFragment picks its content by comparing its title with these same string
                // resources, so the title set here decides which answer it shows.
                HelpItemFragment fragment = new HelpItemFragment();
                fragment.setTitle(getString(R.string.harman_faq_item1));
                ((DeviceOptionMenuActivity) getActivity()).showFragment(fragment, true);
            }
            else if (arg0 == faqItem2)
            {
                AlexaConfigureFragment frag = new AlexaConfigureFragment();
                // Not the first step, so the page shows the title2 and hint3/hint4 strings and
                // picks its image by device model.
                frag.setFirstStep(false);
                frag.setUseDrawable(true);

                ((DeviceOptionMenuActivity) getActivity()).showFragment(frag, true);
            }
            else if (arg0 == faqItem3)
            {
                HelpItemFragment fragment = new HelpItemFragment();
                fragment.setTitle(getString(R.string.harman_faq_item3));
                ((DeviceOptionMenuActivity) getActivity()).showFragment(fragment, true);
            }
            else if (arg0 == faqItem4)
            {
                HelpItemFragment fragment = new HelpItemFragment();
                fragment.setTitle(getString(R.string.harman_faq_item4));
                ((DeviceOptionMenuActivity) getActivity()).showFragment(fragment, true);
            }
            else if (arg0 == faqItem5)
            {
                HelpItemFragment fragment = new HelpItemFragment();
                fragment.setTitle(getString(R.string.harman_faq_item5));
                ((DeviceOptionMenuActivity) getActivity()).showFragment(fragment, true);
            }
            else if (arg0 == faqItem6)
            {
                // The sixth item opens a different page type that takes no title.
                ProductHelpFragment fragment = new ProductHelpFragment();
                ((DeviceOptionMenuActivity) getActivity()).showFragment(fragment, true);
            }

        }
    };

    private TextView faqItem1;
    private TextView faqItem2;
    private TextView faqItem3;
    private TextView faqItem4;
    private TextView faqItem5;
    private TextView faqItem6;

    public void initViews()
    {
        setTitleText(rootView, this.getString(R.string.harman_faq_title));

        faqItem1 = (TextView) rootView.findViewById(R.id.faq_item1);
        faqItem2 = (TextView) rootView.findViewById(R.id.faq_item2);
        faqItem3 = (TextView) rootView.findViewById(R.id.faq_item3);
        faqItem4 = (TextView) rootView.findViewById(R.id.faq_item4);
        faqItem5 = (TextView) rootView.findViewById(R.id.faq_item5);
        faqItem6 = (TextView) rootView.findViewById(R.id.faq_item6);
    }

    public void setupExtra()
    {
    }
}
