/*
 * Backs the device settings list. getView binds each PlayState to a recycled
 * item_localmenu_setting row through a ViewHolder. Apart from the rows, the class holds values
 * handed in by its caller: the list view, the map of timer bar labels and two listeners. The items
 * and the label map can be read back through getters.
 */
package com.velraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.PlayState;
import com.h.ui.dialog.DeviceSettingsMenu;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.Harman.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the device settings popup: each entry shows its icon (PlayState.index, a drawable id)
 * and its name. It also keeps the labels of the shutdown timer bar, keyed by pin index.
 */
public class TimerOptionAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private List<PlayState> items = new ArrayList<PlayState>();
    /**
     * Starts as an empty map, so getBarTexts returns a map before setBarTexts is called, unless
     * null is passed in later.
     */
    private Map<Integer, String> barTexts = new HashMap<Integer, String>();
    private AlarmRangeBar.OnPinChangeListener rangeListener;
    private DeviceSettingsMenu.PositionCallback timerListener;

    public TimerOptionAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // setItems accepts null, which counts as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.vicon);
            holder.nameView = (TextView) view.findViewById(R.id.vname);
            // Hidden once at inflate; recycled rows keep it hidden because every row is created
            // here.
            view.findViewById(R.id.vonoff).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        PlayState item = items.get(position);
        // The index is passed straight to setImageResource, so each entry must hold a drawable id
        // rather than a list position.
        holder.iconView.setImageResource(item.index);
        holder.nameView.setText(item.name);
        return view;
    }

    /**
     * Keeps the caller's list itself, so entries the caller later adds show after
     * notifyDataSetChanged.
     */
    public void setItems(List<PlayState> items) {
        this.items = items;
    }

    public List<PlayState> getItems() {
        return items;
    }

    /**
     * Replaces the map rather than copying into it, so later changes the caller makes to its map
     * show through getBarTexts.
     */
    public void setBarTexts(HashMap<Integer, String> barTexts) {
        this.barTexts = barTexts;
    }

    public Map<Integer, String> getBarTexts() {
        return barTexts;
    }

    public void setRangeListener(AlarmRangeBar.OnPinChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public void setTimerListener(DeviceSettingsMenu.PositionCallback timerListener) {
        this.timerListener = timerListener;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
