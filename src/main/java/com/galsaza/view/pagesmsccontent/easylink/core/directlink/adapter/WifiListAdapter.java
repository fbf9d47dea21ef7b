/*
 * Shows scanned Wi-Fi access points as list rows, one per ApScanItem, each with a name, a
 * signal-level icon, a lock icon and a connected marker. getView inflates a row the first time and
 * keeps its views in a ViewHolder stored as the row's tag, so recycled rows reuse them. bindItem
 * then sets which icons show, and getView sets the name from the item's ssid. The list starts
 * empty and setItems swaps in a new list.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.directlink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.ApScanItem;
import com.galsaza.Harman.R;
import com.galsaza.utils.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    Context context;
    /**
     * setItems stores the caller's list reference without copying it, and getItems returns that
     * same reference; nothing here calls notifyDataSetChanged.
     */
    List<ApScanItem> items;


    public WifiListAdapter(Context context )
    {
        this.items = new ArrayList<ApScanItem>();
        this.context = context;
    }

    /**
     * All three icons are reset first because a recycled row still carries the visibility left by
     * its previous item. For items that are not connected, encryption must be non-null, since
     * equals is called on it.
     */
    private void bindItem(ApScanItem item, ViewHolder holder, int position){
    	holder.otherIcon.setVisibility(View.INVISIBLE);
        holder.levelIcon.setVisibility(View.VISIBLE);
        holder.lockIcon.setVisibility(View.VISIBLE);

        if(item.connected){
        	holder.otherIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.levelIcon.setVisibility(View.INVISIBLE);
        }else{
            if(item.encryption.equals("NONE")){
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }

            if (holder.lockIcon != null) {
                    holder.lockIcon.setImageResource(R.drawable.deviceaddflow_directlink_lock);
            }
            
            // Signal buckets: rssi below 30 gives strength1, 30 to 59 gives strength2, and 60 or
            // more gives strength3. For example, rssi 45 fails the first test and passes the
            // second, so it gets strength2.
            int rssi = item.rssi;
            int resId = -1;
			if (rssi < 30) {
				resId = R.drawable.deviceaddflow_direct_strength1;
			}
			else if (rssi < 60) {
				resId = R.drawable.deviceaddflow_direct_strength2;
			}
			else {
				resId = R.drawable.deviceaddflow_direct_strength3;
			}
            if (resId != (-1)) {
                holder.levelIcon.setImageResource(resId);
            }
            
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so ids change whenever setItems replaces the list.
        return arg0;
    }

    public void onFilter(String text)
    {

    }

    public void onPositionChanged(int position)
    {
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ApScanItem item = items.get(position);

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_wifi_config_new, null);
            
            holder.levelIcon = (ImageView)convertView.findViewById(R.id.wifi_level);
            holder.nameText = (TextView)convertView.findViewById(R.id.wifi_name);
            holder.lockIcon = (ImageView)convertView.findViewById(R.id.wifi_lock);
            holder.otherIcon = (ImageView)convertView.findViewById(R.id.wifi_other);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        bindItem(item, holder, position);
        
        // The name is set on every bind, after bindItem, from the ssid decoded by
        // ByteCodec.decodeHexString.
        holder.nameText.setText(ByteCodec.decodeHexString(item.ssid));
        
        
        return convertView;
    }
    
    public final class ViewHolder {
    	public TextView nameText;
    	public ImageView levelIcon;
    	public ImageView lockIcon;
    	public ImageView otherIcon;
    }

	public List<ApScanItem> getItems() {
		return items;
	}

	public void setItems(List<ApScanItem> items) {
		this.items = items;
	}
	
}
