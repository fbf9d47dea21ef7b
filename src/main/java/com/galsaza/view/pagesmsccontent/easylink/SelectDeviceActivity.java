/*
 * Lets the user pick a supported device type from a resource list, then opens the Alexa intro
 * screen. onCreate sets the layout first, then initViews looks up views and fills the adapter,
 * then setListeners attaches handlers, so every field a listener touches is set before any click
 * can arrive. Picking a row writes into LinkDeviceAddActivity's static timeout and closes this
 * screen. The connect text opens LinkDeviceAddActivity with a cannot_find_speaker flag, while prev
 * simply closes the screen.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.amazon.AmazonAlexaIntroActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectDeviceActivity extends FragmentActivity{
	
	private TextView titleView;
	private List<String> deviceTypes;
	private ListView deviceTypeList;
	private DeviceTypeAdapter adapter;
	
	private Button prevButton;
	private Button nextButton;
	
	private TextView connectTextView;
	
	public void setListeners(){
		deviceTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// With an empty or unset list, nothing is stored and no screen opens.
				if (deviceTypes == null || deviceTypes.size() == 0)
				    return;

				// Remember the chosen device type for the link flow
				if(deviceTypes.get(index).equals(getResources().getString(R.string.harman_selectdevice_type0))){
					// The tapped string is matched against three resource strings; for example,
					// the entry equal to harman_selectdevice_type1 stores 1. A string that matches
					// none of them leaves the earlier timeout value in place, and the intro screen
					// still opens.
					LinkDeviceAddActivity.timeout = 0;
				} else if (deviceTypes.get(index).equals(getResources().getString(R.string.harman_selectdevice_type1))){
					LinkDeviceAddActivity.timeout = 1;
				} else if (deviceTypes.get(index).equals(getResources().getString(R.string.harman_selectdevice_type2))){
					LinkDeviceAddActivity.timeout = 2;
				}
				
				Intent intent = new Intent(SelectDeviceActivity.this, AmazonAlexaIntroActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_out);
				
				// Finishing after starting the intro screen drops this one from the back stack, so
				// back from the intro does not return here.
				SelectDeviceActivity.this.finish();
			}
        });
		
		nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavClick(v);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavClick(v);
            }
        });
        
        connectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavClick(v);
            }
        });
	}

	public void initViews(){
		titleView = (TextView)findViewById(R.id.vtxt_title);
		titleView.setText(R.string.harman_selectdevice_title);
		
		// LinkDeviceAddActivity's static retryCount is set to true each time this screen is built,
		// before the list is shown.
		LinkDeviceAddActivity.retryCount = true;
		
		String[] deviceNames = getResources().getStringArray(R.array.harman_support_device_list);
		if(deviceNames!=null){
			// Arrays.asList gives a fixed-size list backed by the resource array. The adapter is
			// handed this same list, and the click handler indexes into it by row position.
			deviceTypes = Arrays.asList(deviceNames);
		}
		
		connectTextView = (TextView) findViewById(R.id.vtxt_connect);
		
		deviceTypeList = (ListView) findViewById(R.id.device_type_list);
		
		prevButton = (Button) findViewById(R.id.veasy_link_prev);
		
		nextButton = (Button) findViewById(R.id.veasy_link_next);
        // INVISIBLE hides next but keeps its space in the layout, and an invisible view takes no
        // clicks.
        nextButton.setVisibility(View.INVISIBLE);
        
        adapter = new DeviceTypeAdapter(this, deviceTypes);
        deviceTypeList.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_mode_act_harman);
		initViews();
		setListeners();
        onPostInit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a BACK press closes the screen with a slide-out transition. The method returns true
		// for every key, so other keys are reported as handled too.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			SelectDeviceActivity.this.finish();
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
		}
		return true;
	}
	
	private void onNavClick(View v) {
        switch (v.getId()) {
            case R.id.vtxt_connect:
            	Intent intent = new Intent(SelectDeviceActivity.this, LinkDeviceAddActivity.class);
            	// Unlike the other branch, this one does not finish, so this screen stays beneath
            	// LinkDeviceAddActivity on the back stack.
            	intent.putExtra("cannot_find_speaker", true);
            	startActivity(intent);
        		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_stay);
                break;
            // Prev lands here, as would next; next is invisible, so it takes no clicks.
            default:
                SelectDeviceActivity.this.finish();
                overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_out);
                break;
        }
    }
	
	public void onPostInit() {

    }
	
    /**
     * Binds each device-type string to one item_list_type_adapter row, by position.
     */
    private class DeviceTypeAdapter extends BaseAdapter{
    	
    	private Activity activity;
    	ViewHolder  holder;
    	private List<String> items = new ArrayList<String>();
    	
    	public DeviceTypeAdapter(Activity act, List<String> searchList){
			activity = act;
			items = searchList;
		}
    	
		@Override
		public int getCount() {
			
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {

			// Returns the position itself rather than the string; the item click handler reads
			// deviceTypes directly instead.
			return arg0;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			holder = new ViewHolder();
			
			// A recycled row already carries its ViewHolder as a tag, so only new rows inflate the
			// layout and look up txt_name.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_list_type_adapter, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(items.get(position));
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView nameText;
		}
    	
    }
}
