/*
 * Hosts a two-page Alexa intro pager with a dot indicator and a start button. onCreate builds the
 * page fragments first, then the views and the adapter that consume that list, then the listeners
 * that use those views. Swiping to the last page swaps the dots for the start button. The button's
 * label depends on the AppStatus first-start state, and pressing it clears that state before
 * moving on to LinkDeviceAddActivity. Back leads to SelectDeviceActivity rather than the previous
 * screen.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.data.AppStatus;
import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.SelectDeviceActivity;

import java.util.ArrayList;
import java.util.List;

public class AmazonAlexaIntroActivity extends FragmentActivity {
    private List<Fragment> fragments;
    private AlexaIntroPagerAdapter pagerAdapter;
    private ViewPager introPager;
    private Button startButton;
    private LinearLayout pointLayout;
    private ImageView point1;
    private ImageView point2;
    /**
     * Pages are numbered 1..pageCount in their "num" argument, while ViewPager positions start at
     * 0, so position 0 is page 1; updateIndicator handles only positions 0 and 1.
     */
    private int pageCount = 2;

    /**
     * Called only from onPageSelected, so the state shown before the first swipe comes from the
     * layout itself.
     */
    private void updateIndicator(int pos) {
        switch (pos) {
            case 0:
                pointLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                point1.setImageResource(R.drawable.deviceaddflow_alexa_intro_white);
                point2.setImageResource(R.drawable.deviceaddflow_alexa_intro_gray);
                break;
            case 1:
                pointLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                point1.setImageResource(R.drawable.deviceaddflow_alexa_intro_gray);
                point2.setImageResource(R.drawable.deviceaddflow_alexa_intro_white);
                break;
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();

        for (int index = 1; index <= pageCount; index++) {
            Fragment fragment = AlexaIntroPagerFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("num", index);
            fragment.setArguments(args);

            fragments.add(fragment);
        }
    }

    /**
     * Must run after initViews, since both startButton and introPager are dereferenced here.
     */
    public void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the first-start flag also hides the license hint in
                // AlexaIntroPagerFragment and changes this button's label on later visits.
                AppStatus.setFirstStart(false);
                Intent intent = new Intent(AmazonAlexaIntroActivity.this, LinkDeviceAddActivity.class);
                AmazonAlexaIntroActivity.this.startActivity(intent);
                AmazonAlexaIntroActivity.this.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
                AmazonAlexaIntroActivity.this.finish();
            }
        });

        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                updateIndicator(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public void initViews() {
        point1 = (ImageView) findViewById(R.id.point_1);
        point2 = (ImageView) findViewById(R.id.point_2);
        pointLayout = (LinearLayout) findViewById(R.id.intro_point);
        introPager = (ViewPager) findViewById(R.id.intro_vp);
        startButton = (Button) findViewById(R.id.vbtn_prev);
        // initFragments must have filled fragments already, since the adapter keeps this list and
        // reads its size for the page count.
        pagerAdapter = new AlexaIntroPagerAdapter(getSupportFragmentManager(), fragments);
        introPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_alexa_intro);
        initFragments();
        initViews();
        setListeners();
        onViewsReady();
    }

    public void onViewsReady() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens SelectDeviceActivity and finishes this one; returning false without
            // calling super skips the default back handling.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, SelectDeviceActivity.class));
                overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so the label follows the first-start flag; onCreate has already
        // assigned startButton by then.
        if (startButton != null) {
            if (AppStatus.isFirstStart()) {
                startButton.setText(getString(R.string.harman_alexa_intro_btn_first));
            } else {
                startButton.setText(getString(R.string.harman_alexa_intro_btn));
            }
        }
    }
}
