/*
 * Collects the Wi-Fi password for the Bluetooth device chosen on the previous step and passes that
 * device on to the connection-configuration step. The current network's SSID is read when the
 * views are built and again whenever Wi-Fi reports the enabled state, and the password saved for
 * that SSID is then filled in from WifiPasswordStore. Pressing connect saves the typed password
 * under the raw SSID, then replaces this fragment with BleConnConfigFragment carrying the device.
 * The Wi-Fi state receiver is registered in onResume and unregistered in onPause, and the observer
 * added in onCreate is removed in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.data.db.WifiPasswordStore;
import com.h.ui.dialog.LinkOkNewDialog;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.KeyboardUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.core.EasyLinkStepFragment;

import java.util.Observable;
import java.util.Observer;

public class BlePasswordFragment extends EasyLinkStepFragment implements Observer {
   private View rootView = null;
   private ToggleButton showPasswordToggle;
   private TextView wifiNameText;
   private TextView hintText;
   private EditText passwordEdit;
   private TextView connectButton;
   private TextView pwdFailedHint;
   /**
    * Set by the list step through setBluetoothDevice before this fragment is shown, and forwarded
    * unchanged on connect.
    */
   private BluetoothDevice device;
   private LinkOkNewDialog wifiSettingsDialog;
   private WifiPasswordStore passwordStore;
   /**
    * Raw SSID as returned by WifiInfo.getSSID, which is usually wrapped in double quotes; this raw
    * form is the key for both savePassword and loadPassword, and only the displayed text has the
    * quotes removed.
    */
   private String ssid;
   private IntentFilter wifiStateFilter;
   private TextView tipText;
   /**
    * Keeps the connect button in step with the Wi-Fi radio: disabled when Wi-Fi turns off, enabled
    * and refilled when it turns on.
    */
   private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent != null && context != null) {
            // 1 = Wi-Fi disabled, 3 = Wi-Fi enabled
            switch(intent.getIntExtra("wifi_state", 0)) {
            case WifiManager.WIFI_STATE_DISABLED:
               // If the button is already disabled, control falls through to default and returns.
               if (BlePasswordFragment.this.connectButton.isEnabled()) {
                  BlePasswordFragment.this.connectButton.setEnabled(false);
                  return;
               }
            default:
               return;
            case WifiManager.WIFI_STATE_ENABLED:
               if (!BlePasswordFragment.this.connectButton.isEnabled()) {
                  BlePasswordFragment.this.connectButton.setEnabled(true);
               }

               // The network is read again on each enable, since it may differ from the one shown
               // when the view was built.
               WifiInfo info = WifiUtils.currentWifiInfo();
               if (info == null) {
                  return;
               }

               BlePasswordFragment.this.ssid = info.getSSID();
               if (BlePasswordFragment.this.ssid == null) {
                  return;
               }

               // Replaces whatever is in the field with the password stored for this SSID.
               String password = BlePasswordFragment.this.passwordStore.loadPassword(BlePasswordFragment.this.ssid, true);
               BlePasswordFragment.this.passwordEdit.setText(password);
               String wifiName = WifiUtils.stripQuotes(BlePasswordFragment.this.ssid);
               BlePasswordFragment.this.wifiNameText.setText(wifiName);
            }
         }

      }
   };

   public void initData() {
      this.initState();
      this.initPresenter();
   }

   @TargetApi(16)
   public void initViews() {
      this.setTitleText(this.rootView, this.getString(R.string.harman_ble_pwd_title));
      this.showPasswordToggle = (ToggleButton)this.rootView.findViewById(R.id.pwd_shower);
      this.wifiNameText = ((TextView)this.rootView.findViewById(R.id.vtxt_wifi_name));
      this.hintText = ((TextView)this.rootView.findViewById(R.id.txt_hint_wifisetting));
      TextView warningHint = (TextView)this.rootView.findViewById(R.id.vwarningHint);
      this.passwordEdit = ((EditText)this.rootView.findViewById(R.id.edit_router_pwd));
      this.connectButton = ((TextView)this.rootView.findViewById(R.id.vtxt_connect));
      this.pwdFailedHint = ((TextView)this.rootView.findViewById(R.id.txt_pwdfailed_hint));
      this.wifiSettingsDialog = new LinkOkNewDialog(this.getActivity());
      this.wifiSettingsDialog.setTitle(this.getString(R.string.harman_ble_pwd_dlg_title));
      this.wifiSettingsDialog.setButtonTexts(this.getString(R.string.harman_ble_pwd_dlg_wifisetting), this.getString(R.string.harman_ble_pwd_dlg_cancel));
      this.wifiSettingsDialog.setAlias(this.getString(R.string.harman_ble_pwd_dlg_hint));
      this.wifiSettingsDialog.setTitleSize(this.getResources().getDimension(R.dimen.ts_20));
      this.tipText = ((TextView)this.rootView.findViewById(R.id.tip2));
      this.rootView.findViewById(R.id.line1);
      this.rootView.findViewById(R.id.line2);
      this.tipText.setText(this.getString(R.string.harman_ble_pwd_hint1));
      RelativeLayout tipLayout = (RelativeLayout)this.rootView.findViewById(R.id.rltip);
      // Shown only on a retry (pageIndex above 0) whose error hint equals the incorrect-password
      // text: the hint appears and the field turns red until the user touches it.
      if (LinkDeviceAddActivity.pageIndex > 0 && this.getActivity() != null && ((LinkDeviceAddActivity)this.getActivity()).hint != null && ((LinkDeviceAddActivity)this.getActivity()).hint.equals(this.getString(R.string.ble_link_error_04))) {
         this.pwdFailedHint.setText(this.getString(R.string.harman_ble_pwd_pwdincorrect));
         this.pwdFailedHint.setVisibility(View.VISIBLE);
         this.pwdFailedHint.setTextColor(this.getResources().getColor(R.color.red));
         this.passwordEdit.setTextColor(this.getResources().getColor(R.color.red));
      }

      this.setTitleVisible(this.rootView, true);
      // With no current connection the previous ssid value is kept, and the name stays as it was
      // until the receiver sees Wi-Fi enabled.
      WifiInfo info = WifiUtils.currentWifiInfo();
      if (info != null) {
         this.ssid = info.getSSID();
      }

      String currentSsid = this.ssid;
      if (currentSsid != null) {
         // Quotes are removed for display only, so a quoted name such as "Home" is shown as Home.
         currentSsid = WAApplication.instance.trimQuotes(currentSsid);
         this.wifiNameText.setText(currentSsid);
      }

      KeyboardUtils.scrollForKeyboard(this.rootView, this.connectButton);
   }

   public void initPresenter() {
   }

   private void initState() {
   }

   @Override
   public synchronized void update(Observable observable, Object data) {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Only Wi-Fi on/off state changes are listened for, not network switches.
      this.wifiStateFilter = new IntentFilter();
      this.wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      // Paired with deleteObserver in onDestroy.
      org.teleal.cling.android.a_2.a().addObserver(this);
      this.passwordStore = new WifiPasswordStore(this.getActivity());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept when the view is recreated, for example on return from the back
      // stack, but initViews, the listeners and initData run again each time.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_ble_input_pwd, (ViewGroup)null);
      }

      this.initViews();
      this.setupListeners();
      this.initData();
      this.initLayout(this.rootView);
      return this.rootView;
   }

   @Override
   public void onDestroy() {
      org.teleal.cling.android.a_2.a().deleteObserver(this);
      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Must mirror the registration in onResume, because unregistering a receiver that is not
      // registered throws an exception.
      this.getActivity().unregisterReceiver(this.wifiStateReceiver);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.getActivity().registerReceiver(this.wifiStateReceiver, this.wifiStateFilter);
   }

   public void setBluetoothDevice(BluetoothDevice device) {
      this.device = device;
   }

   @Override
   public void onNextClick() {
      super.onNextClick();
      if (this.getActivity() != null) {
         this.getActivity().finish();
      }

   }

   @Override
   public void onPrevClick() {
      super.onPrevClick();
      if (this.getActivity() != null) {
         this.getActivity().getSupportFragmentManager().popBackStack();
      }

   }

   public void setupListeners() {
      this.passwordEdit.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent event) {
            // Clears the incorrect-password marking on touch; returning false lets the field still
            // handle the touch for focus and cursor placement.
            if (LinkDeviceAddActivity.pageIndex > 0) {
               BlePasswordFragment.this.pwdFailedHint.setVisibility(View.GONE);
               BlePasswordFragment.this.passwordEdit.setTextColor(BlePasswordFragment.this.getResources().getColor(R.color.white));
            }

            return false;
         }
      });
      // onCancel opens the system Wi-Fi settings, while onConfirm only closes the dialog.
      this.wifiSettingsDialog.setListener(new LinkOkNewDialog.LinkOkNewDialogListener() {
         @Override
         public void onConfirm(Dialog dialog) {
            dialog.dismiss();
         }

         @Override
         public void onCancel(Dialog dialog) {
            dialog.dismiss();
            BlePasswordFragment.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
         }
      });
      this.hintText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BlePasswordFragment.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
         }
      });
      this.connectButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BlePasswordFragment.this.hideKeyboard();
            String password = BlePasswordFragment.this.passwordEdit.getText().toString();
            // Without an SSID the password is not stored, but the flow still moves on with the
            // device.
            if (BlePasswordFragment.this.ssid != null) {
               BlePasswordFragment.this.passwordStore.savePassword(BlePasswordFragment.this.ssid, password);
            }

            BleConnConfigFragment configFragment = new BleConnConfigFragment();
            LinkDeviceAddActivity.isVisible = true;
            configFragment.setBluetoothDevice(BlePasswordFragment.this.device);
            ((LinkDeviceAddActivity)BlePasswordFragment.this.getActivity()).replaceFragment(configFragment, true);
         }
      });
      this.showPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            BlePasswordFragment.this.hideKeyboard();
            // 145 = visible password text, 129 = hidden password text
            if (isChecked) {
               BlePasswordFragment.this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
               BlePasswordFragment.this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // The field is refocused and the cursor moved to the end after the input type changes;
            // for example, an 8-character password gets selection 8.
            BlePasswordFragment.this.passwordEdit.requestFocus();
            BlePasswordFragment.this.passwordEdit.setSelection(BlePasswordFragment.this.passwordEdit.getText().toString().length());
         }
      });
   }

   protected void hideKeyboard() {
      if (this.getActivity() != null) {
         InputMethodManager inputManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
         // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the password
         // field's window token identifies which window to hide it from.
         if (inputManager != null & inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }

      }
   }
}
