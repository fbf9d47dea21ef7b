/*
 * Lets the user pick one of three skins, black, violet or white, and preview it before committing.
 * Choosing a radio button loads the matching skin APK from SkinPathHolder.basePath through
 * SkinLoader. On success the loaded path, resources and package name are kept, and the title,
 * buttons and window background are recoloured from them. The finish button then writes the choice
 * to SkinPrefs and hands the resources to WAApplication's skinPath; back, or finish with no skin
 * loaded, just closes. onResume disables the button of the active skin and colours the screen from
 * the current theme.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.skin.ThemeResources;
import com.galsaza.skin.SkinPathHolder;
import com.galsaza.skin.SkinPrefs;
import com.galsaza.skin.SkinLoader;
import com.galsaza.skin.ViewThemer;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

public class ChangeColorActivity extends Activity {

    private TextView titleText = null;
    private Button backButton = null, finishButton = null;
    private RadioGroup skinGroup = null;
    private RadioButton blackRadio = null, violetRadio = null, whiteRadio = null;
    /**
     * Taken from SkinPrefs when the activity is constructed; 0, 1 and 2 stand for black, violet
     * and white, as set in checkedChangeListener.
     */
    private int skinIndex = SkinPrefs.getSkinType();
    /**
     * skinPath, skinResources and skinName stay null until a skin load succeeds and are cleared
     * again on failure; finish commits only when all three are set.
     */
    private String skinPath = null;
    private Resources skinResources = null;
    private String skinName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_color_content);
        initViews();
        bindListeners();
        onPostInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * check skin type,
         * if skin is black, disable black radio button,
         * if skin is violet, disable violet radio button,
         * if skin is white, disable white radio button.
         */
        blackRadio.setEnabled(true);
        violetRadio.setEnabled(true);
        whiteRadio.setEnabled(true);
        // Enabling all three first and then disabling the active one leaves exactly one disabled,
        // so the active skin cannot be picked again.
        if(skinIndex == 0){
            blackRadio.setEnabled(false);
        }else if(skinIndex == 1){
            violetRadio.setEnabled(false);
        }else if(skinIndex == 2){
            whiteRadio.setEnabled(false);
        }

        // apply resources
        applyThemeColors();
    }

    public void applyThemeColors() {
        // Each lookup passes both the app's resource id and its name to ThemeResources.
        int fontColor = ThemeResources.getThemeColor(getApplication(), R.color.color_font_default, "color_font_default");
        int contentBg = ThemeResources.getThemeColor(getApplication(), R.color.color_content_bg, "color_content_bg");

        titleText.setTextColor(fontColor);
        backButton.setTextColor(fontColor);
        finishButton.setTextColor(fontColor);
        getWindow().setBackgroundDrawable(new ColorDrawable(contentBg));

        // update back and next arrows button
        Drawable backArrowHighlight = ThemeResources.getDrawableOrDefault(WAApplication.instance, R.drawable.global_back_select, "global_back_select");
        backButton.setCompoundDrawablesWithIntrinsicBounds(backArrowHighlight, null, null, null);

        Drawable nextArrowHighlight = ThemeResources.getDrawableOrDefault(WAApplication.instance, R.drawable.global_next_select, "global_next_select");
        finishButton.setCompoundDrawablesWithIntrinsicBounds(null, null, nextArrowHighlight, null);
    }

    public void initViews() {
        titleText = (TextView) findViewById(R.id.vtxt_title);
        backButton = (Button) findViewById(R.id.vbtn_back);
        finishButton = (Button) findViewById(R.id.vbtn_finish);
        skinGroup = (RadioGroup) findViewById(R.id.vradiobtn_group);
        blackRadio = (RadioButton) findViewById(R.id.vradiobtn_black);
        violetRadio = (RadioButton) findViewById(R.id.vradiobtn_violet);
        whiteRadio = (RadioButton) findViewById(R.id.vradiobtn_write);

        // load skin radio button images
        ViewThemer.applyRadioBackground(blackRadio, "select_btn_black");
        ViewThemer.applyRadioBackground(violetRadio, "select_btn_violet");
        ViewThemer.applyRadioBackground(whiteRadio, "select_btn_white");
    }

    public void bindListeners() {
        skinGroup.setOnCheckedChangeListener(checkedChangeListener);
        backButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Committing a loaded skin returns early, so the screen stays open after finish; with
            // no loaded skin, finish simply closes it.
            if (v == finishButton) {
                // load skin and set skin resources and active skin index(skinIndex) for global.
                if (skinPath != null && skinResources != null && skinName != null) {
                    // Type, path and package name are written to SkinPrefs before the resources
                    // are handed over.
                    SkinPrefs.setSkinType(skinIndex);
                    SkinPrefs.setSkinPath(skinPath);
                    SkinPrefs.setSkinPackageName(skinName);
                    if (skinResources != null)
                        WAApplication.instance.skinPath.setResources(skinResources);
                    return;
                }
            }
            finish();
        }
    };

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup genderGroup, int checkedId) {
            // Same pattern as onResume: the newly checked skin is disabled so selecting it again
            // cannot reload it.
            blackRadio.setEnabled(true);
            violetRadio.setEnabled(true);
            whiteRadio.setEnabled(true);
            String path = null;
            if (checkedId == blackRadio.getId()) {
                skinIndex = 0;
                path = SkinPathHolder.basePath + "skin_black.apk";
                blackRadio.setEnabled(false);
            } else if (checkedId == violetRadio.getId()) {
                skinIndex = 1;
                path = SkinPathHolder.basePath + "skin_violet.apk";
                violetRadio.setEnabled(false);
            } else if (checkedId == whiteRadio.getId()) {
                skinIndex = 2;
                path = SkinPathHolder.basePath + "skin_white.apk";
                whiteRadio.setEnabled(false);
            }
            // The fields that finish uses are set in the loader callbacks, not here, so finish
            // commits only after a load has reported success.
            loadSkin(path);
        }
    };

    private void loadSkin(String apkPath) {
        SkinLoader.loadSkinResources(this, apkPath, new SkinLoader.LoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoaded(String loadedSkinPath, Resources loadedResources, String skinPackageName) {
                // Stores what finish will commit, then previews it on this screen only.
                skinPath = loadedSkinPath;
                skinResources = loadedResources;
                skinName = skinPackageName;
                applySkin(loadedResources, skinPackageName);
            }

            @Override
            public void onLoadFailed() {
                // Clearing all three makes finish fall through to closing the screen without
                // changing the saved skin.
                skinPath = null;
                skinResources = null;
                skinName = null;
            }
        });
    }

    /**
     * Reads the two colours from the skin APK's resources by name and package, passing the app's
     * own ids alongside; nothing changes when apkRes is null.
     */
    public void applySkin(Resources apkRes, String pkgName){
        if(apkRes != null){
            int fontableColor = ThemeResources.getColorByName(getApplication(), R.color.color_font_default, apkRes, "color_font_default", pkgName);
            int activityBgColor = ThemeResources.getColorByName(getApplication(), R.color.color_content_bg, apkRes, "color_content_bg", pkgName);

            // Unlike applyThemeColors, this leaves the arrow drawables unchanged.
            titleText.setTextColor(fontableColor);
            getWindow().setBackgroundDrawable(new ColorDrawable(activityBgColor));
            backButton.setTextColor(fontableColor);
            finishButton.setTextColor(fontableColor);
        }
    }

    public void onPostInit() {

    }

}
