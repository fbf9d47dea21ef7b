/*
 * Shows ViewState entries as song rows with title, artist and a check icon, and reports taps on
 * the icon to an OnItemActionListener. setSongs must run before the list is first laid out,
 * because songs starts as null and getCount reads its size. setSongs does not call
 * notifyDataSetChanged, so a caller that replaces or edits the list must refresh the view itself.
 */
package com.velraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.model.ViewState;
import com.galsaza.Harman.R;

import java.util.List;

public class SongListAdapter extends BaseAdapter {
    List<ViewState> songs = null;
    private Context context = null;
    private OnItemActionListener listener;

    public SongListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return songs.size();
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

            v = LayoutInflater.from(context)
                    .inflate(R.layout.item_recently_mgt,
                            null);
            holder.checkedIcon = v
                    .findViewById(R.id.item_checkedImg);
            holder.songNameView = v.findViewById(R.id.vsongname);
            holder.singerView = v.findViewById(R.id.vsinger);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Reset on every bind so a recycled row never keeps a color set elsewhere.
        holder.songNameView.setTextColor(context.getResources().getColor(R.color.white));

        ViewState song = songs.get(position);
        // isVisible() picks the pressed check image; any other state shows the plain one.
        if (song.isVisible()) {
            holder.checkedIcon.setImageResource(R.drawable.icon_music_checked_pressed);
        } else {
            holder.checkedIcon.setImageResource(R.drawable.icon_music_checked);
        }
        // Captured so the listener receives this row's own icon and can change its image without
        // rebinding the list.
        final ImageView checkedIcon = holder.checkedIcon;
        // A new click listener replaces the old one on each bind, so a recycled icon reports the
        // position it currently shows.
        holder.checkedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemCheck(position, checkedIcon);
                }
            }
        });
        // Title and artist come from the object returned by getViewType(), not from ViewState
        // fields.
        holder.songNameView.setText(song.getViewType().title);
        holder.singerView.setText(song.getViewType().artist);

        return v;
    }

    public void setSongs(List<ViewState> songs) {
        this.songs = songs;
    }

    public void setActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener {
        void onItemCheck(int position, ImageView checkedIcon);
    }

    class ViewHolder {
        public ImageView checkedIcon;
        public TextView songNameView;
        public TextView singerView;
    }
}
