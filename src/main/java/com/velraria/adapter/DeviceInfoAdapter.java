/*
 * Binds DeviceSetting rows to the About screen's list and passes taps on them back out through two
 * callbacks. setItems stores the list the adapter reads and asks the list to redraw. getView
 * inflates a row once and keeps its views in a ViewHolder tag for reuse, then sets each view's
 * visibility from the row's status and count. The check box and the image button get fresh click
 * listeners on each bind, and these forward to whichever SwitchListener or ImageClickListener is
 * set when the tap happens.
 */
package com.velraria.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.DeviceSetting;
import com.galsaza.Harman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device information rows of the About screen. A row with status -1 is a section
 * header that shows only its label. Other rows show label and detail; count 1 adds the more
 * arrow, count 2 the arrow and the new-firmware point. Status 14 (hide SSID) shows a check box,
 * checked when detail is "1", and status 10 (password) shows an image button.
 */
public class DeviceInfoAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceSetting> items = new ArrayList<DeviceSetting>();
    private ImageClickListener imageClickListener;
    private SwitchListener switchListener;

    /**
     * isSelected is the image's selected state at the moment of the tap; the adapter itself never
     * changes it.
     */
    public interface ImageClickListener {
        void onImageClicked(ImageView imageView, boolean isSelected, DeviceSetting setting);
    }

    /**
     * isChecked is the state after the tap, because a CheckBox toggles itself before its click
     * listener runs.
     */
    public interface SwitchListener {
        void onSwitchChanged(CheckBox checkBox, boolean isChecked, DeviceSetting setting);
    }

    public DeviceInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // setItems(null) leaves items null, and the list then shows no rows.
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
        // A recycled row keeps its ViewHolder in the view's tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device_info, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.vName);
            holder.contentView = (TextView) view.findViewById(R.id.vContent);
            holder.moreView = (ImageView) view.findViewById(R.id.vMore);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checked);
            holder.imageView = (ImageView) view.findViewById(R.id.vimg);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final DeviceSetting setting = items.get(position);
        holder.nameView.setText(setting.label);
        // Listeners are cleared before the check state is set, so a recycled row does not report
        // the change made by binding.
        holder.checkBox.setOnClickListener(null);
        holder.imageView.setOnClickListener(null);
        // A recycled row may still carry the new-firmware point from a count-2 row, so it is
        // cleared before binding.
        holder.contentView.setCompoundDrawables(null, null, null, null);

        // Every other view is hidden explicitly, because a recycled row may have shown them for an
        // earlier setting.
        if (setting.status == -1) {
            holder.contentView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            return view;
        }

        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentView.setText(setting.detail);
        // Any count other than 0 shows the arrow, so count 1 and count 2 both get it.
        holder.moreView.setVisibility(setting.count == 0 ? View.GONE : View.VISIBLE);
        if (setting.count == 2) {
            Drawable point = context.getResources().getDrawable(R.drawable.harman_firmware_upgrade_hint_point);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the point's
            // bounds are set to its minimum size.
            point.setBounds(0, 0, point.getMinimumWidth(), point.getMinimumHeight());
            holder.contentView.setCompoundDrawables(point, null, null, null);
        }

        if (setting.status == 14) {
            final CheckBox checkBox = holder.checkBox;
            // For this row the detail holds only the check state ("1" or not), so its text is
            // hidden and the box stands in for it.
            holder.contentView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked("1".equals(setting.detail));
            // The listener captures this bind's setting, so a recycled box reports the row it is
            // showing now.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchListener != null) {
                        switchListener.onSwitchChanged(checkBox, checkBox.isChecked(), setting);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (setting.status == 10) {
            final ImageView imageView = holder.imageView;
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClicked(imageView, imageView.isSelected(), setting);
                    }
                }
            });
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return view;
    }

    public void setItems(List<DeviceSetting> items) {
        // The list is kept as passed in, not copied, so the caller's changes show up after the
        // next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DeviceSetting> getItems() {
        return items;
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setSwitchListener(SwitchListener listener) {
        this.switchListener = listener;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView contentView;
        ImageView moreView;
        CheckBox checkBox;
        ImageView imageView;
    }
}
