/*
 * Backs the song options list. Callers fill the list returned by getItems with SettingOption
 * entries. getView binds each entry to a recycled item_localmenu_setting row through a ViewHolder,
 * setting its icon, label, colour and enabled state on every bind.
 */
package com.velraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.SettingOption;
import com.galsaza.Harman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the song options popup: each option shows its icon (iconRes, a drawable id) and its
 * label, greyed out when the option is not enabled. getItems returns the list itself, so options
 * added to it show after notifyDataSetChanged.
 */
public class SongOptionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never replaced, since there is no setter, so getCount can read it without a null check.
     */
    private List<SettingOption> items = new ArrayList<SettingOption>();

    public SongOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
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
            // The shared settings row has an on/off control that this list does not use. It is
            // hidden once at inflate, and a recycled row keeps it hidden because every row is
            // created in this branch.
            view.findViewById(R.id.vonoff).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SettingOption option = items.get(position);
        holder.iconView.setImageResource(option.iconRes);
        holder.nameView.setText(option.label);
        // Colour and enabled state are set on every bind, not only for disabled options, because a
        // recycled row may still show the state of the option it held before. For example, a row
        // that showed a disabled option in grey turns white again when it is reused for an enabled
        // one.
        holder.nameView.setTextColor(context.getResources().getColor(
                option.enabled ? R.color.white : android.R.color.darker_gray));
        holder.nameView.setEnabled(option.enabled);
        holder.iconView.setEnabled(option.enabled);
        return view;
    }

    public List<SettingOption> getItems() {
        return items;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
