/*
 * Backs a playlist ListView. getCount, getItem and getView all read the one items list. getView
 * inflates item_playlist only when the list view has no row to recycle, and keeps that row's two
 * text views in a ViewHolder tag so later binds skip findViewById.
 */
package com.velraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.data.model.ListItem;
import com.galsaza.Harman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist rows: the folder name and its song count (ListItem.btnImage holds the count). setItems
 * keeps the given list itself, so items appended to it show after notifyDataSetChanged.
 */
public class PlaylistAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty rather than null, so getCount is 0 before setItems runs; setItems may still
     * pass null, which getCount also turns into 0.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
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
        // A recycled row already carries the ViewHolder set in the inflate branch, and every row
        // comes from that branch, so the cast of its tag holds.
        if (convertView == null) {
            // Inflated without a parent, so the layout_ attributes on the root of item_playlist
            // are not applied to the row.
            view = LayoutInflater.from(context).inflate(R.layout.item_playlist, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.vname);
            holder.countView = (TextView) view.findViewById(R.id.vContent);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ListItem item = items.get(position);
        holder.nameView.setText(item.name);
        // String.valueOf turns the count into text before it is shown.
        holder.countView.setText(String.valueOf(item.btnImage));
        return view;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public List<ListItem> getItems() {
        return items;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView countView;
    }
}
