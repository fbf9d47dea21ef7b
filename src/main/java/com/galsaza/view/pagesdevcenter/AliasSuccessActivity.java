/*
 * Shows the confirmation after a device has been renamed, with the current device's name filled
 * into the success text. On each resume the device is read from WAApplication into the static
 * currentDevice. The back key and both arrow buttons only close the screen. A fromWPS extra, if
 * present, is kept in fromWps and logged.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.DeviceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

public class AliasSuccessActivity extends Activity {

	private ImageView backView,  nextView;
	private TextView titleView = null, successText = null;
	public static DeviceItem currentDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename_success);
		initViews();
		bindListeners();
		onPostInit();

        Intent intent = getIntent();
        if (intent != null) {
        	if (intent.hasExtra("fromWPS"))
        		fromWps = intent.getStringExtra("fromWPS");
        }
        
	    Log.i("ALIAS", "SUCCESS fromWPS: " + fromWps);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	   finish();
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}	

	public void initViews() {
		titleView = (TextView) findViewById(R.id.vtitle);
		backView = (ImageView) findViewById(R.id.iv_back);
		nextView = (ImageView) findViewById(R.id.iv_next);
		successText = (TextView) findViewById(R.id.tv_suc_txt);
		titleView.setText(R.string.deviceaddflow_search_001);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so the text follows whichever device is current; when there is
		// none, the layout's default text stays.
		currentDevice = WAApplication.instance.currentDevice;
		if (currentDevice != null)
		{
            successText.setText(String.format(getString(R.string.rename_success_and_added), currentDevice.name));
		}
	}

	/**
	 * Back and next behave the same here: both only finish.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == backView) {
				AliasSuccessActivity.this.finish();
			} else if (v == nextView) {
				AliasSuccessActivity.this.finish();
			}
		}
	};

	public void bindListeners() {
		backView.setOnClickListener(clickListener);
		nextView.setOnClickListener(clickListener);
	}

	public void onPostInit() {
	}
	
    /**
     * Stays empty unless the starting intent carried a fromWPS extra.
     */
    String fromWps = "";
}
