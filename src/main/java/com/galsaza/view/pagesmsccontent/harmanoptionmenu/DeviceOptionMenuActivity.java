/*
 * Hosts the option-menu pages in one frame, R.id.vlink_add_frame. onCreate maps four "goto" values
 * to a MenuOption; createFragment turns an option into a new fragment, and showFragment swaps it
 * into the frame on the UI thread, optionally on the back stack. The back key is handed to the
 * current step fragment's onPrevClick, and pages leave through closeActivity.
 */
package com.galsaza.view.pagesmsccontent.harmanoptionmenu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.Harman.R;
import com.galsaza.utils.systembar.SystemBarHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaLanguageFragment;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade.AutoUpgradeTimeFragment;
import com.galsaza.view.pagesmsccontent.harmanoptionmenu.autoupgrade.CountryFragment;

@TargetApi(19)
public class DeviceOptionMenuActivity extends FragmentActivity
{
    /**
     * Returns false, so setupStatusBar sets the soft-input mode and returns before reaching the
     * translucent-bar steps.
     */
    public static boolean useStatusBarCompat()
    {
        return false;
    }

    /**
     * createFragment uses only the identity of each constant.
     */
    public enum MenuOption
    {
        OPTION_TAKE_A_TOUR("show wps for BLE"),
        OPTION_PRODUCT_INFO_MAIN("show device's information"),
        OPTION_PRODUCT_FIRMWARE("show information for upgrade"),
        OPTION_PRODUCT_WHATSNEW("show information for new"),
        OPTION_PRODUCT_UPDATE_SETTING("setting the upgrade"),
        OPTION_PRODUCT_COUNTRY("show country"),
        OPTION_PRODUCT_AUTOUPDATE("setting auto upgrade"),
        OPTION_PRODUCT_CHOOSE_ALEXALANGUAGE("setting alexa language"),
        OPTION_PRODUCT_SERVICE("show services information"),
        OPTION_PRODUCT_POLICY("show policy information"),
        OPTION_PRODUCT_LICENSE("show license information"),
        OPTION_PRODUCT_CONFIGURE("show introduce of Configure wifi"),
        OPTION_HELP_ITEM("show introduce of Configure wifi");

        /**
         * The text argument is not stored anywhere.
         */
        private MenuOption(String msg)
        {
        }

    }

    private void setupStatusBar()
    {

        if (!DeviceOptionMenuActivity.useStatusBarCompat())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return;
        }

        // On API 19 and up, this makes the status bar translucent and tints the status and
        // navigation bars with a fully transparent color (alpha 0).
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 19)
        {
            setStatusBarTranslucent(true);

            SystemBarHelper tintManager = new SystemBarHelper(this);

            tintManager.setStatusBarEnabled(true);

            tintManager.setTintEnabled(true);

            tintManager.setStatusBarColor(0x00000000);

            tintManager.setNavigationBarColor(0x00000000);

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    /**
     * A fresh fragment is made on each call; the null that createFragment returns for an unmapped
     * option is dropped in showFragment.
     */
    public void showOption(MenuOption option, boolean isRequiredBack)
    {
        Fragment fragment = createFragment(option);
        showFragment(fragment, isRequiredBack);
    }

    public void closeActivity()
    {
        this.finish();
        // Called after finish, so the slide animations apply to this activity closing.
        this.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when a child started with request code 1010 returns result code 1020.
        if(requestCode == 1010 && resultCode == 1020)
        {
        	closeActivity();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        

        setContentView(R.layout.act_link_add);

        setupStatusBar();

        Intent intent = this.getIntent();
        // A non-null savedInstanceState means the fragment manager restores the frame's fragments
        // itself, so nothing new is added here.
        if (intent == null || savedInstanceState != null)
            return;

        String gotoActivity = intent.getStringExtra("goto");
        // The intent must carry a "goto" extra, because switching on a null string throws
        // NullPointerException. Unknown values leave the frame empty.
        switch (gotoActivity)
        {
            case "take_a_tour":
                showOption(MenuOption.OPTION_TAKE_A_TOUR, true);
                break;
            case "product_info":
                showOption(MenuOption.OPTION_PRODUCT_INFO_MAIN, true);
                break;
            case "upgrade_firmware":
                showOption(MenuOption.OPTION_PRODUCT_FIRMWARE, true);
                break;
            case "alexa_language":
                showOption(MenuOption.OPTION_PRODUCT_CHOOSE_ALEXALANGUAGE, true);
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes to an EasyLinkStepFragment in the frame through onPrevClick when
        // the back stack is not empty. In every other case it returns false without reaching
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && fragment instanceof EasyLinkStepFragment)
            {
                EasyLinkStepFragment baseFrag = (EasyLinkStepFragment) fragment;
                baseFrag.onPrevClick();
                return true;
            }
            
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    public void showFragment(final Fragment target, final boolean addToBackStack)
    {
        // Lets callers on any thread use this; on the UI thread the runnable runs at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                if (target == null)
                {
                    return;
                }
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = target;
                // FAQ, what's-new and product-info pages replace the frame without custom
                // animations; other pages get enter, exit, pop-enter and pop-exit slides.
                if (!(fragment instanceof FaqFragment) && !(fragment instanceof WhatsNewFragment) && !(fragment instanceof ProductInfoFragment))
                {
                    transaction.setCustomAnimations(R.anim.fragment_slide_right_enter_info, R.anim.fragment_slide_left_out_info, R.anim.fragment_slide_left_enter_info, R.anim.fragment_slide_right_out_info);
                }

                if (transaction == null)
                {
                    return;
                }

                transaction.replace(R.id.vlink_add_frame, target);
                if (addToBackStack)
                {
                    // Each page shown with addToBackStack adds one unnamed entry, and a page's
                    // popBackStack undoes one such entry.
                    transaction.addToBackStack(null);
                }
                transaction.commit();

            }
        });
    }
    
    /**
     * FIRMWARE and WHATSNEW both give a WhatsNewFragment, and an unmatched option gives null.
     */
    private Fragment createFragment(MenuOption option)
    {
        switch (option)
        {
            case OPTION_TAKE_A_TOUR:
                return new FaqFragment();
            case OPTION_PRODUCT_INFO_MAIN:
                return new ProductInfoFragment();
            case OPTION_PRODUCT_FIRMWARE:
                return new WhatsNewFragment();
            case OPTION_PRODUCT_WHATSNEW:
                return new WhatsNewFragment();
            case OPTION_PRODUCT_UPDATE_SETTING:
                return new UpdateSettingsFragment();
            case OPTION_PRODUCT_CHOOSE_ALEXALANGUAGE:
                return new AlexaLanguageFragment();
            case OPTION_PRODUCT_SERVICE:
                return new ServiceFragment();
            case OPTION_PRODUCT_POLICY:
                return new PolicyFragment();
            case OPTION_PRODUCT_LICENSE:
                return new LicenseFragment();
            case OPTION_PRODUCT_COUNTRY:
                return new CountryFragment();
            case OPTION_PRODUCT_AUTOUPDATE:
                return new AutoUpgradeTimeFragment();
            case OPTION_PRODUCT_CONFIGURE:
                return new AlexaConfigureFragment();
            case OPTION_HELP_ITEM:
                return new HelpItemFragment();
            default:
                break;
        }
        return null;
    }


    @TargetApi(19)
    private void setStatusBarTranslucent(boolean makeTranslucent)
    {
        if (makeTranslucent)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
