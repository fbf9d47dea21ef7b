/*
 * Lets the user set a sleep timer on the current device with a seek bar measured in seconds.
 * onCreate builds the views, wires the buttons, then asks the device for its remaining timer; that
 * order matters because loadSettings writes to the seek bar that initViews looks up. The finish
 * button reads the bar and sends its value, and the back button just closes the screen.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.NoOpCallback;

import java.util.Locale;

public class ShutdownDeviceActivity extends Activity {
 private Button backButton;
 private Button moreButton;
 private TextView titleText;
 private TextView statusText;
 private TextView option30Text;
 private TextView option60Text;
 private SeekBar timeSeekBar;
 private Resources resources;

 @Override
 protected void onCreate(Bundle modeBundle) {
  super.onCreate(modeBundle);
  setContentView(R.layout.layout_shutdown_option);
  this.resources = WAApplication.instance.getResources();
  this.initViews();
  this.setListeners();
  this.loadSettings();
 }

 public void setListeners() {
  this.backButton.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View view) {
    ShutdownDeviceActivity.this.finish();
   }
  });
  this.moreButton.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View view) {
    // Progress is in seconds, from 0 to 3600 as set in initViews; the starting value 1800 sends
    // setShutdown:1800.
    int tp = ShutdownDeviceActivity.this.timeSeekBar.getProgress();
    ShutdownDeviceActivity.this.scheduleShutdown(tp);
   }
  });
 }

 /**
  * Sends the sleep timer, tp seconds, to the current device (setShutdown:<seconds>) and closes.
  */
 private void scheduleShutdown(int tp) {
  DeviceItem device = WAApplication.instance.currentDevice;
  // Locale.ROOT keeps the number in ASCII digits whatever the phone's locale is. The reply goes to
  // a callback that ignores it, and the screen closes at once without waiting for the device to
  // answer.
  HttpClient.forDevice(device).get(HttpClient.toSecureUrl(device, String.format(Locale.ROOT, "http://%s/httpapi.asp?command=setShutdown:%d", device.ip, tp)), new NoOpCallback());
  finish();
 }

 public void initViews() {
  this.backButton = (Button) this.findViewById(R.id.vback);
  this.titleText = (TextView) this.findViewById(R.id.vtitle);
  this.moreButton = (Button) this.findViewById(R.id.vmore);
  this.timeSeekBar = (SeekBar) this.findViewById(R.id.sb_time);
  this.statusText = (TextView) this.findViewById(R.id.vtxt1);
  this.option30Text = (TextView) this.findViewById(R.id.vtxt2);
  this.option60Text = (TextView) this.findViewById(R.id.vtxt3);
  this.titleText.setText(this.resources.getString(R.string.sleep_timer).toUpperCase());
  this.statusText.setText(this.resources.getString(R.string.dev_password_status_off));
  this.option30Text.setText(this.resources.getString(R.string.min30));
  this.option60Text.setText(this.resources.getString(R.string.min60));
  this.moreButton.setText(this.resources.getString(R.string.global_finish));
  this.moreButton.setTextColor(this.resources.getColor(R.color.white));
  this.moreButton.setBackgroundResource(R.drawable.transparent);
  this.moreButton.setVisibility(View.VISIBLE);
  // The range is 0 to 3600 seconds, one hour; 1800 preselects thirty minutes until the device's
  // own value arrives.
  this.timeSeekBar.setMax(3600);
  this.timeSeekBar.setProgress(1800);
 }

 /**
  * Shows the sleep timer the current device has left (getShutdown, seconds; 0 for none) on the seek bar.
  */
 public void loadSettings() {
  DeviceItem device = WAApplication.instance.currentDevice;
  HttpClient.forDevice(device).get(HttpClient.toSecureUrl(device, String.format("http://%s/httpapi.asp?command=getShutdown", device.ip)), new HttpClient.ResponseCallback() {
   @Override
   public void onSuccess(Object response) {
    try {
     // A reply of "600" puts the bar at one sixth of its length; SeekBar clamps a value outside 0
     // to 3600 to the nearest end.
     ShutdownDeviceActivity.this.timeSeekBar.setProgress(Integer.parseInt(((HttpResponse) response).text.trim()));
    } catch (NumberFormatException e) {
     // an older speaker answers "unknown command": the bar keeps its start value
    }
   }

   // A failed request leaves the bar at its preset 1800.
   @Override
   public void onFailure(Exception e) {
   }
  });
 }

}
