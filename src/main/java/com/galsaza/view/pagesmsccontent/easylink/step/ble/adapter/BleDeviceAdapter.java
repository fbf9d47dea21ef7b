/*
 * Lists scanned Bluetooth devices by name and reports a tapped row to an optional listener. The
 * adapter keeps the caller's list reference, which getDevices returns as is. It also keeps a
 * separate list of every position tapped so far, which the click handler uses to switch the
 * enabled flag on DeviceInfo entries.
 */
package com.galsaza.view.pagesmsccontent.easylink.step.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.view.pagesmsccontent.easylink.core.link.model.DeviceInfo;

import java.util.ArrayList;

public class BleDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Grows by one entry per tap and is not cleared anywhere in this class.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    public interface OnDeviceSelectedListener {
        public void onDeviceSelected(DeviceInfo device);
    }
    
    class ViewHolder {
        TextView nameText;
    }
    
    private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    private OnDeviceSelectedListener listener;
    
    public BleDeviceAdapter(Context context,ArrayList<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }
    
    @Override
    public int getCount() {
        return devices.size();
    }
    
    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final DeviceInfo info = devices.get(position);
        BluetoothDevice device = info.getDevice();
        // getDevice must return non-null. TextUtils.isEmpty also treats a null name as empty, so
        // such rows read UNKNOWN NAME.
        holder.nameText.setText(device.getName());
        
        if(TextUtils.isEmpty(device.getName())){
        	 holder.nameText.setText("UNKNOWN NAME");
        }
        
        // A new listener is attached on every bind, capturing this row's DeviceInfo and position.
        convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clear the previously picked entries, then mark this one
				for (int i = 0; i < selectedPositions.size(); i++) {
		                DeviceInfo selected = devices.get(selectedPositions.get(i));
		                selected.setEnabled(false);
		            }
		            // For example, tap row 2 and then row 5: the second tap disables entry 2,
		            // enables entry 5 and leaves positions [2, 5]. Tapping row 2 twice gives [2,
		            // 2], and entry 2 ends enabled because the enable runs after the loop.
		            info.setEnabled(true);
		            selectedPositions.add(position);

		            // The redraw lets rows pick up the changed flags before the listener is told.
		            BleDeviceAdapter.this.notifyDataSetChanged();
		            
		            if(listener!=null){
		            	listener.onDeviceSelected(info);
		            }
			}
		});

        return convertView;
    }
    
    public ArrayList<DeviceInfo> getDevices() {
        return devices;
    }
    
    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }
}
