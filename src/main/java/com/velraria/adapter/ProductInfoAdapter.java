/*
 * Binds a list of InfoItem records to a list with two row layouts. Element 0 fills a header row
 * with the device name, the MAC with a localized prefix, and a picture chosen from the project
 * text. Every later element fills a label/value row with an optional arrow, toggle, hint and
 * upgrade dot. Callers supply the list with setItems, the device for the upgrade check with
 * setCallback, and a toggle listener with setCheckedListener. getView reads these fields at bind
 * time, so the last two setters only affect rows bound afterward.
 */
package com.velraria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.data.model.DeviceItem;
import com.data.model.InfoItem;
import com.app.data.ReleaseNoteVersions;
import com.galsaza.Harman.R;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import me.grantland.widget.AutofitTextView;

public class ProductInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty rather than null because getCount calls size() on it with no check.
     */
    List<InfoItem> items = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Used only as the argument to the upgrade check; while it is null the upgrade dot is neither
     * set nor cleared on any row.
     */
    private DeviceItem callback;

    public ProductInfoAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(DeviceItem callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the InfoItem; a caller that needs the record reads it
        // from getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    // Position 0 uses the header layout, all other rows the normal layout.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the layout choice in getView. The list only recycles a convertView into a row
        // of the same type, so a header holder is never handed to a normal row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ProductInfoAdapter.ViewHolder holder;
        InfoItem item;
        if (convertView == null) {
            holder = new ProductInfoAdapter.ViewHolder();
            if (position == 0) {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_product_info_header, null);
                holder.deviceName = view.findViewById(R.id.device_name);
                holder.deviceMac = view.findViewById(R.id.device_mac);
                holder.deviceImage = view.findViewById(R.id.device_img);
            } else {
                view = LayoutInflater.from(this.context).inflate(R.layout.item_product_info_normal, null);
                holder.nameView = view.findViewById(R.id.vName);
                holder.contentView = view.findViewById(R.id.vContent);
                holder.moreView = view.findViewById(R.id.vMore);
                holder.toggleButton = view.findViewById(R.id.vButton);
                holder.hintView = view.findViewById(R.id.vHint);
            }

            view.setTag(holder);
        } else {
            holder = (ProductInfoAdapter.ViewHolder) convertView.getTag();
            view = convertView;
        }

        // items must hold at least one element. Element 0 is read as the header, using deviceName,
        // mac and project.
        item = this.items.get(position);
        if (position == 0) {
            holder.deviceName.setText(item.deviceName);
            holder.deviceMac.setText(this.context.getString(R.string.harman_productinfo_mac) + ": " + item.mac);
        } else {
            holder.nameView.setText(item.label);
            holder.contentView.setText(item.value);


            if (item.clickable) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }

            if (item.visible) {
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            // The listener is detached before setChecked, so restoring a recycled row's state does
            // not fire checkedListener. It is attached again once the row is filled.
            holder.toggleButton.setOnCheckedChangeListener(null);
            if (item.showDivider) {
                holder.toggleButton.setVisibility(View.VISIBLE);
                // Only a promptValue of 1 shows as checked; any other value shows as unchecked.
                holder.toggleButton.setChecked(item.promptValue == 1);
            } else {
                holder.toggleButton.setVisibility(View.GONE);
            }

            if (item.showHint) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(item.hint);
            } else {
                holder.hintView.setVisibility(View.GONE);
            }

            Drawable drawable = this.context.getResources().getDrawable(R.drawable.harman_firmware_upgrade_hint_point);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            // The hint point marks the row of an available firmware upgrade.
            if (this.callback != null) {
                // A row of type 2 gets the dot only when the config flag is on and the callback
                // device reports an upgrade. Otherwise the drawable is removed, so a recycled row
                // does not keep an old dot.
                if (AppConfig.showUpgradeHint && item.type == 2 && ReleaseNoteVersions.isUpgradeAvailable(this.callback)) {
                    holder.contentView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.contentView.setCompoundDrawables(null, null, null, null);
                }
            }

            // One listener instance is shared by all rows and receives the button, not the row
            // position.
            holder.toggleButton.setOnCheckedChangeListener(this.checkedListener);
        }

        // deviceImage is assigned only for header views, so this branch runs for row 0 only.
        if (holder.deviceImage != null) {
            // Matching is a case-insensitive substring test. For example, "my portable 2" becomes
            // "MY PORTABLE 2", which contains "PORTABLE". Portable is tested before Astra, so a
            // project naming both gets the portable image.
            if (!StringUtils.isEmpty(item.project) && item.project.toUpperCase().contains("Portable".toUpperCase())) {
                holder.deviceImage.setImageResource(R.drawable.devicemanage_devicelist_model_productinfo_portable);
            } else if (!StringUtils.isEmpty(item.project) && item.project.toUpperCase().contains("Astra".toUpperCase())) {
                holder.deviceImage.setImageResource(R.drawable.devicemanage_devicelist_model_productinfo_astra);
            } else {
                holder.deviceImage.setImageResource(R.drawable.devicemanage_devicelist_model_productinfo);
            }
        }

        return view;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show after the next
     * notifyDataSetChanged. A null list makes getCount throw.
     */
    public void setItems(List<InfoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public List<InfoItem> getItems() {
        return this.items;
    }

    public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    private class ViewHolder {
        public TextView deviceName;
        public TextView deviceMac;
        public ImageView deviceImage;
        public TextView nameView;
        public TextView contentView;
        public ImageView moreView;
        public ToggleButton toggleButton;
        public AutofitTextView hintView;

        private ViewHolder() {
        }
    }
}
