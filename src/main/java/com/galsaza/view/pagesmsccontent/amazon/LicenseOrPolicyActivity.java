/*
 * Shows one of four fixed text screens chosen by the "type" intent extra, with a back button and,
 * for type 1 only, an agree button. Agreeing sets result code 12104 and closes, which
 * AlexaIntroPagerFragment treats as acceptance. Back closes with a slide animation and no result.
 * All body text goes through toHalfWidth before display.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.AutoSplitTextView;

public class LicenseOrPolicyActivity extends FragmentActivity {
    private TextView titleView;
    private TextView bodyView;
    private Button backButton;
    private Button nextButton;
    private Button agreeButton;

    private int type;

    /**
     * Replaces 12288 with a plain space (32) and shifts each char strictly between 65280 and 65375
     * down by 65248, so 65281 becomes 33 and 65374 becomes 126. All other chars, including 65280
     * and 65375 themselves, pass through unchanged.
     */
    private String toHalfWidth(String src) {
        char[] c = src.toCharArray();

        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288)// 全角空格
            {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    public void setListeners() {
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No transition animation is overridden on this path, unlike back.
                setResult(12104);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
    }

    public void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
    }

    public void showContent() {
        // Types 1 and 2 show the same body text under different titles. Type 0 (the default when
        // the extra is missing) or any other value leaves the layout's own text and agree-button
        // visibility.
        switch (type) {
            case 1:
                agreeButton.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.harman_eula_act_title));
                bodyView.setText(toHalfWidth(getString(R.string.harman_eula_hint)));
                break;

            case 2:
                agreeButton.setVisibility(View.GONE);
                titleView.setText(getString(R.string.harman_userlicense_act_title));
                bodyView.setText(toHalfWidth(getString(R.string.harman_eula_hint)));
                break;

            case 3:
                agreeButton.setVisibility(View.GONE);
                titleView.setText(getString(R.string.harman_policy_act_title));
                bodyView.setText(toHalfWidth(getString(R.string.harman_policy_hint)));
                break;

            case 4:
                agreeButton.setVisibility(View.GONE);
                titleView.setText(getString(R.string.harman_license_act_title));
                bodyView.setText(toHalfWidth(getString(R.string.harman_license_hint)));
                break;

            default:
                break;
        }
    }

    public void initViews() {
        // Read here, before showContent, which depends on it; onCreate calls initViews,
        // setListeners, then showContent in that order.
        type = getIntent().getIntExtra("type", 0);
        agreeButton = (Button) findViewById(R.id.vbtn_agree);
        nextButton = (Button) findViewById(R.id.veasy_link_next);
        backButton = (Button) findViewById(R.id.veasy_link_prev);
        titleView = (TextView) findViewById(R.id.vtxt_title);
        // The cast requires txt_main to be an AutoSplitTextView in the layout.
        bodyView = (AutoSplitTextView) findViewById(R.id.txt_main);
        nextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_license_policy_act);
        initViews();
        setListeners();
        showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Handled the same way as the back button; super is not called, so the default back
            // behavior does not also run.
            case KeyEvent.KEYCODE_BACK:
                closeWithAnimation();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
