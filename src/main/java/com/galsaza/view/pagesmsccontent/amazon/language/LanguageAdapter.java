/*
 * Shows a list of LanguageItem names with a check mark on at most one row. The list passed to the
 * constructor is kept and read directly by getCount and getView, and getItems returns that same
 * list so callers can look up the chosen entry by position. setSelectedPosition only stores the
 * index; the check mark moves when the list next redraws.
 */
package com.galsaza.view.pagesmsccontent.amazon.language;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.Harman.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private List<LanguageItem> items = new ArrayList<>();
    private Activity activity;
    private ViewHolder holder;
    /**
     * -1 means no row shows the check mark.
     */
    private int selectedPosition = -1;


    public LanguageAdapter(List<LanguageItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }


    public List<LanguageItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself, not the LanguageItem; use getItems().get(position) to get the
     * entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored as the view's tag, so the view lookups happen once
        // per inflated row and this fresh holder is discarded in that case.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_amazon_language_adapter, null);
            holder.text = (TextView) convertView.findViewById(R.id.txt_lan);
            holder.checkedIcon = convertView.findViewById(R.id.checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position).getName());
            if (selectedPosition == position) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            }else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private class ViewHolder {
        public TextView text;
        public ImageView checkedIcon;
    }
}
