/*
 * Shows the easy-link step for when no speaker was found. Both prev and next close the hosting
 * activity, and the base class's initLayout hides next and routes button clicks to the overrides
 * here.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

public class CannotFindSpeakerFragment extends EasyLinkStepFragment {

    private View rootView = null;

    @Override
    public void onNextClick() {
        super.onNextClick();

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();

        if (getActivity() != null) {
            getActivity().finish();
            // The null check covers a fragment no longer attached. Prev adds a slide-right-out
            // transition; next closes without one.
            getActivity().overridePendingTransition(R.anim.fragment_slide_stay, R.anim.fragment_slide_right_out);
        }
    }

    public void applyTitle() {
        setTitleText(rootView, getResources().getString(R.string.harman_cannot_find_speaker_title));
    }

    public void onViewsCreated() {

    }

    public void onDataReady() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later onCreateView on this instance reuses
        // it. The title and click wiring are still reapplied each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_cannot_find_speaker, null);
        }
        applyTitle();
        onViewsCreated();
        onDataReady();
        initLayout(rootView);
        return rootView;
    }

}
