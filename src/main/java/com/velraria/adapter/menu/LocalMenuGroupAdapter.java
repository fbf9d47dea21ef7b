/*
 * Renders a list of SourceGroup entries, each as a header plus a nested list. Groups with groupId
 * 0 nest a LocalMenuSettingAdapter, whose switch taps are forwarded as onChildAction. Other groups
 * nest a LocalMenuChildAdapter, and a tap on any of their rows is reported as onGroupClick. Both
 * kinds inflate the same layout but are kept as separate view types, so a recycled view is only
 * rebound with the styling and listeners of its own kind.
 */
package com.velraria.adapter.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.data.source.SourceGroup;
import com.app.data.source.SourceItem;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.customview.ExpendListView;

import java.util.ArrayList;
import java.util.List;

public class LocalMenuGroupAdapter extends BaseAdapter {
    private Context context = null;
    private List<SourceGroup> groups = new ArrayList<>();
    private OnGroupActionListener listener = null;

    public LocalMenuGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getCount returns 0 for a null list, so this is never called with groups null.
        SourceGroup group = groups.get(position);
        if (group.groupId == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        View v;

        switch (type) {
            case 0:
                if (null == convertView) {
                    holder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    RelativeLayout layout = v.findViewById(R.id.vlayout);
                    holder.groupName = v.findViewById(R.id.vgroup);
                    holder.childList = v.findViewById(R.id.vlist);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) v.getTag();
                }

                holder.groupName.setTextColor(context.getResources().getColor(R.color.prog_gray));
                final SourceGroup gSettingGroup = groups.get(position);
                // ColorDrawable(0) is fully transparent, so taps on setting rows show no
                // highlight.
                holder.childList.setSelector(new ColorDrawable(0));

                // A null or empty name hides the header entirely.
                if (gSettingGroup.groupName != null && gSettingGroup.groupName.length() != 0) {
                    holder.groupName.setVisibility(View.VISIBLE);
                    holder.groupName.setText(gSettingGroup.groupName);
                } else {
                    holder.groupName.setVisibility(View.GONE);
                }

                // A new nested adapter is built on each bind, so the nested list always shows this
                // group's current items.
                LocalMenuSettingAdapter adapter = new LocalMenuSettingAdapter(context);
                adapter.setItems(gSettingGroup.items);
                adapter.setListener(new LocalMenuSettingAdapter.OnSettingActionListener() {
                    @Override
                    public void onSettingClick(int childPosition, List<SourceItem> childItems, ImageView switchView) {
                        if (listener != null) {
                            listener.onChildAction(childPosition, childItems, switchView);
                        }
                    }
                });
                holder.childList.setAdapter(adapter);
                break;

            case 1:
                if (null == convertView) {
                    holder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    holder.groupName = v.findViewById(R.id.vgroup);
                    holder.childList = v.findViewById(R.id.vlist);
                    v.setTag(holder);
                } else {
                    v = convertView;
                    holder = (ViewHolder) v.getTag();
                }

                holder.groupName.setTextColor(context.getResources().getColor(R.color.white));
                SourceGroup group = groups.get(position);
                // Unlike type 0, these rows show a pressed highlight.
                holder.childList.setSelector(WAApplication.instance.getResources().getDrawable(R.drawable.select_playing_item_bg));
                // The header is not hidden here; its height is set to px80 when named and px5 when
                // not, leaving a thin gap between groups.
                if (group.groupName != null && group.groupName.length() != 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
                    lp.height = (int) WAApplication.instance.getResources().getDimension(R.dimen.px80);
                    holder.groupName.setLayoutParams(lp);
                    holder.groupName.setText(group.groupName);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupName.getLayoutParams();
                    lp.height = (int) WAApplication.instance.getResources().getDimension(R.dimen.px5);
                    holder.groupName.setLayoutParams(lp);
                }

                final SourceGroup gAlarmGroup = group;
                LocalMenuChildAdapter childAdapter = new LocalMenuChildAdapter(context);
                childAdapter.setItems(group.items);
                childAdapter.setListener(new LocalMenuChildAdapter.OnItemMoreListener() {
                    @Override
                    public void onItemMore(int childPosition, SourceItem childItem) {
                        if (!gAlarmGroup.expanded) {

                        }
                    }
                });
                holder.childList.setAdapter(childAdapter);
                // Set on each bind, so the reported position is the group this view currently
                // shows.
                holder.childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int childPosition, long id) {
                        if (listener != null) {
                            // A tap on any row of the nested list reports this group's position.
                            listener.onGroupClick(position);
                        }
                    }
                });
                break;

            default:
                // Not reached while getItemViewType returns only 0 or 1.
                return null;
        }

        return v;
    }

    public void setGroups(List<SourceGroup> groups) {
        // No notifyDataSetChanged; the caller refreshes after replacing the list.
        this.groups = groups;
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps from both nested adapters: onGroupClick with the group's position, onChildAction
     * with a position in the given items.
     */
    public interface OnGroupActionListener {
        void onGroupClick(int position);

        void onChildAction(int position, List<SourceItem> items, ImageView switchView);
    }

    class ViewHolder {
        public TextView groupName = null;
        public ExpendListView childList = null;
    }
}
