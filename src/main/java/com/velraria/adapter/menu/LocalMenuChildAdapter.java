/*
 * Lists SourceItem names as rows with the leading icon hidden and a fixed "more" image on the
 * right. A tap on that image calls OnItemMoreListener with the row's position and item. setItems
 * swaps the list without a refresh, and a null list counts as empty. LocalMenuGroupAdapter uses it
 * as the nested list for groups whose groupId is not 0.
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

import java.util.ArrayList;
import java.util.List;

public class LocalMenuChildAdapter extends BaseAdapter {
    private Context context = null;
    private List<SourceItem> items = new ArrayList<>();
    private OnItemMoreListener listener = null;

    public LocalMenuChildAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Null counts as zero rows, so setItems(null) empties the list instead of failing.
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
        if (convertView == null){
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder.iconView = v.findViewById(R.id.vicon);
            holder.itemLayout = v.findViewById(R.id.vitem_layout);
            holder.nameView = v.findViewById(R.id.vname);
            holder.onOffView = v.findViewById(R.id.vonoff);
            v.setTag(holder);
        }else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
        // The icon is hidden on every bind; the same row layout shows it in
        // LocalMenuSettingAdapter.
        holder.iconView.setVisibility(View.GONE);
        // Final so the click listener below keeps this row's item together with its position.
        final SourceItem item = items.get(position);
        holder.nameView.setText(item.name);
        holder.onOffView.setBackgroundResource(R.drawable.icon_local_more_n);
        // Replaced on each bind, so a recycled button reports the item it now shows, not an
        // earlier one.
        holder.onOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemMore(position, item);
                }
            }
        });

        return v;
    }

    public void setItems(List<SourceItem> items) {
        // Held by reference with no notifyDataSetChanged; the caller refreshes when needed.
        this.items = items;
    }

    public void setListener(OnItemMoreListener listener) {
        this.listener = listener;
    }

    public interface OnItemMoreListener {
        void onItemMore(int position, SourceItem item);
    }

    class ViewHolder {
        RelativeLayout itemLayout = null;
        public ImageView iconView = null;
        public TextView nameView = null;
        public ImageView onOffView = null;
    }
}
