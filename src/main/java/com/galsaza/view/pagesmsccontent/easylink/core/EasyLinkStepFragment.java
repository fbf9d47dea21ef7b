/*
 * Serves as the base for easy-link step fragments. Its helpers find the title, prev and next views
 * by fixed ids inside a given root and set their text, icon or visibility. initLayout hides next,
 * may shift the header once after the first layout pass, and routes prev and next clicks to
 * onPrevClick and onNextClick, which do nothing here and are overridden by steps. A step calls
 * initLayout after inflating, and any later setNextVisible call overrides its hiding.
 */
package com.galsaza.view.pagesmsccontent.easylink.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class EasyLinkStepFragment extends Fragment {
    /**
     * A missing view is tolerated, so a layout without a given button is left alone. Hiding uses
     * INVISIBLE, which keeps the view's space.
     */
    private void setViewVisible(View v, boolean visible) {
        if (v == null) return;
        if (visible)
            v.setVisibility(View.VISIBLE);
        else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewVisibleDirect(View v, boolean visible) {
        if (visible)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.INVISIBLE);
    }

    public void setTitleText(View root, String title) {
        TextView tv = (TextView) root.findViewById(R.id.vtxt_title);
        tv.setText(title);
    }

    public void setNextText(View root, String text) {
        Button btn = (Button) root.findViewById(R.id.veasy_link_next);
        btn.setText(text);
    }

    public void setNextVisible(View root, boolean visible) {
        View v = root.findViewById(R.id.veasy_link_next);
        setViewVisible(v, visible);
    }

    public void setPrevVisible(View root, boolean visible) {
        View v = root.findViewById(R.id.veasy_link_prev);
        setViewVisible(v, visible);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initLayout(final View root) {
        // Next starts hidden on every step; a step that shows it must call setNextVisible after
        // initLayout.
        setNextVisible(root, false);

        /* fit header for layout */
        if (shouldTranslateHeader()) {
            // The listener removes itself on its first call, so translateHeaderMenu runs once,
            // after the root has been laid out with real sizes, and not on every later layout
            // pass.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    LinkDeviceAddActivity.translateHeaderMenu(root);
                }
            });

        }

        View v = root.findViewById(R.id.easy_link_step_btm);

        v = root.findViewById(R.id.veasy_link_prev);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrevClick();
                }
            });
        }
        v = root.findViewById(R.id.veasy_link_next);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClick();
                }
            });
        }
    }

    public void onNextClick() {

    }

    public void onPrevClick() {

    }

    public void setNextIcon(View root, boolean icon) {
        Button btn = (Button)root.findViewById(R.id.veasy_link_next);
        if (icon) {
            // The fragment must be attached, because getActivity supplies the resources. True puts
            // the close drawable at the right end at its intrinsic size; false clears all four
            // sides.
            btn.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.harman_btn_close), null);
        } else {
            btn.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setTitleVisible(View root, boolean visible) {
        View v = root.findViewById(R.id.vtxt_title);
        setViewVisibleDirect(v, visible);
    }

    protected boolean shouldTranslateHeader() {
        // The header shift happens only when LinkDeviceAddActivity reports translucent support;
        // subclasses can override this to opt out.
        if (!LinkDeviceAddActivity.isTranslucentSupported()) return false;

        return true;
    }
}
