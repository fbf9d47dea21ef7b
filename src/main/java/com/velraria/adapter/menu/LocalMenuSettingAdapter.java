/*
 * Shows SourceItem entries as rows with an icon, a name and an on/off image drawn from item.open.
 * A tap on the on/off image calls OnSettingActionListener with the row position, the whole item
 * list and that image view. The list is set by reference with no refresh, and a null list counts
 * as empty. LocalMenuGroupAdapter nests it for groups whose groupId is 0.
 */
package com.velraria.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.data.source.SourceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuSettingAdapter extends BaseAdapter {
    private Context context = null;
    private List<SourceItem> items = new ArrayList<>();
    private OnSettingActionListener listener = null;

    public LocalMenuSettingAdapter(Context context) {
        this.context = context;
        WAApplication.instance.getResources();
    }

    @Override
    public int getCount() {
        // Null counts as zero rows, so getView is never reached with a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder.itemLayout = v.findViewById(R.id.vitem_layout);
            holder.iconView = v.findViewById(R.id.vicon);
            holder.nameView = v.findViewById(R.id.vname);
            holder.onOffView = v.findViewById(R.id.vonoff);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        SourceItem item = items.get(position);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.name);
        // item.position is passed as a drawable resource id for the icon background, not used as a
        // list index.
        holder.iconView.setBackgroundResource(item.position);

        holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        holder.itemLayout.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.content_bg));

        // open picks the "open" switch image; false picks the "close" one.
        if (item.open) {
            holder.onOffView.setBackgroundResource(R.drawable.icon_alarm_open);
        } else {
            holder.onOffView.setBackgroundResource(R.drawable.icon_alarm_close);
        }

        // Captured so the listener receives this row's switch view and can redraw it directly.
        final ImageView onOff = holder.onOffView;
        holder.onOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the list itself and indexes it with position, so both
                    // refer to the same entry.
                    listener.onSettingClick(position, items, onOff);
                }
            }
        });

        return v;
    }

    public void setItems(List<SourceItem> items) {
        // Held by reference with no notifyDataSetChanged; changes show only after a refresh.
        this.items = items;
    }

    public void setListener(OnSettingActionListener listener) {
        this.listener = listener;
    }

    public interface OnSettingActionListener {
        void onSettingClick(int position, List<SourceItem> items, ImageView switchView);
    }

    class ViewHolder {

        public RelativeLayout itemLayout = null;
        public ImageView iconView = null;
        public TextView nameView = null;
        public ImageView onOffView = null;

    }
}
