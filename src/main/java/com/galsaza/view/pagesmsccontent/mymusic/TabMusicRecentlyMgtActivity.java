/*
 * Lets the user batch-manage a list of recently played songs passed in by the caller: check rows,
 * remove them, or send them to the add-to-playlist screen. Each song is wrapped in a ViewState
 * whose visible flag means checked and whose enabled flag marks a row currently on screen with its
 * view attached. Selection changes flow through updateSelectionState, which sets the toggle text,
 * the title count and whether the remove and add buttons are enabled. Scrolling rebinds on-screen
 * row views so refreshCheckIcons can redraw their check icons.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velraria.adapter.SongListAdapter;
import com.data.model.AlbumInfo;
import com.data.model.ViewState;
import com.core.model.menu.MenuModel;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ConfigStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: TabMusicRecentlyMgtActivity
 * 
 */
public class TabMusicRecentlyMgtActivity extends Activity implements
		AbsListView.OnScrollListener {

	private TextView mgtToggleView = null;
	private TextView titleView = null;
	private TextView confirmView = null;
	private TextView emptyView = null;

	private ListView listView = null;

	private Button removeButton = null;
	private Button downloadButton = null;
	private Button addedButton = null;
	
	SongListAdapter adapter = null;
	List<ViewState> items = null;
	List<AlbumInfo> recentlySongs = null;

	private boolean allSelected = false;
	private int recentlyKey = 0;
	
	private Resources resources = null;

	/**
	 * Rebuilds items from recentlySongs with every row unchecked, so calling it also clears the
	 * current selection; it does nothing while items is still null.
	 */
	private void resetItems() {
		if(this.items==null){
			return;
		}
		
		this.items.clear();
		for (AlbumInfo albuminfo : recentlySongs) {
			ViewState info = new ViewState();
			info.setViewType(albuminfo);
			info.setVisible(false);
			this.items.add(info);
		}
	}
	
	/**
	 * Only enabled rows are touched because only they hold a current view, bound in onScroll; the
	 * adapter is then notified.
	 */
	private void refreshCheckIcons() {
		if (this.items != null && this.items.size() > 0) {
			for (int to = 0; to < items.size(); to++) {
				ViewState song = items.get(to);
				if (song.isEnabled()) {
					View view = song.getView();
					ImageView iv = (ImageView) view
							.findViewById(R.id.item_checkedImg);
					if (true == song.isVisible()) {
						iv.setImageResource(R.drawable.icon_music_checked_pressed);
					} else {
						iv.setImageResource(R.drawable.icon_music_checked);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts checked rows; all-selected needs at least one row and every row checked, e.g. 3 of 3
	 * gives true and 0 of 0 gives false. Buttons are enabled, then disabled again for zero checks,
	 * where the title reverts to the batch title; one or more checks format the count into the
	 * matching string.
	 */
	private void updateSelectionState() {
		int ct = 0;
		int size = this.items.size();
		for (ViewState viewState : items) {
			if (viewState.isVisible()) {
				ct++;
			}
		}
		this.allSelected = ct >= size && ct != 0 ? true : false;
		if (true == this.allSelected) {
			mgtToggleView.setText(WAApplication.instance.getResources()
					.getString(R.string.txt_notall_select));
		} else {
			mgtToggleView.setText(WAApplication.instance.getResources()
					.getString(R.string.txt_all_select));
		}
		setButtonsEnabled(true);
		if (ct == 0) {

			titleView.setText(resources.getString(R.string.txt_batch_title).toUpperCase());
			this.setButtonsEnabled(false);
		} else if (ct == 1) {
			String select = resources.getString(R.string.txt_select_one);
			String title = String.format(select, "" + ct);
			titleView.setText(title);
		} else if (ct > 1) {
			String select = resources.getString(R.string.txt_select_mult);
			String title = String.format(select, "" + ct);
			titleView.setText(title);
		}
	}
	
	private void updateEmptyView() {
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void applyBackgroundColor(){
		RelativeLayout contentGrid = (RelativeLayout)findViewById(R.id.vcontent);
		contentGrid.setBackgroundColor(resources.getColor(R.color.black));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabmusic_recentlymgt);

		initViews();
		setListeners();
		applyTheme();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resyncs icons and title on return, for instance after the add handler unchecked the rows
		// it sent.
		refreshCheckIcons();
		updateSelectionState();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Marks every item as off screen, then binds the visible child views to their items, e.g.
	 * firstVisibleItem 5 and visibleItemCount 4 link items 5 to 8 with children 0 to 3.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		for (int i = 0; i < this.items.size(); i++) {
			ViewState item = items.get(i);
			item.setEnabled(false);
		}

		for (int i = 0; i < visibleItemCount; i++) {
			View view2 = view.getChildAt(i);
			items.get(firstVisibleItem + i).setView(view2);
			items.get(firstVisibleItem + i).setEnabled(true);
		}

		refreshCheckIcons();
	}
	
	/**
	 * Removes each checked song from recentlySongs, matching by reference to the same AlbumInfo,
	 * stops at the first null entry, and when recentlyKey is 0 also passes the song to
	 * ConfigStore.updateConfig. items is then rebuilt from what is left, so all checks are
	 * cleared, and the empty label and adapter are refreshed.
	 */
	private void deleteSelected() {
		int size = this.items.size();

		for (int i = 0; i < size; i++) {
			ViewState vs = this.items.get(i);
			if (vs == null) {
				break;
			}
			if (vs.isVisible()) {
				for (int j = 0; j < recentlySongs.size(); j++) {
					AlbumInfo ai = recentlySongs.get(j);
					if (vs.getViewType() == ai) {
						recentlySongs.remove(ai);
						break;
					}
				}

				if (this.recentlyKey == 0) {
					ConfigStore.updateConfig(vs.getViewType());
				}
			}
		}

		resetItems();
		updateEmptyView();
		
		adapter.setSongs(items);

		adapter.notifyDataSetChanged();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		mgtToggleView = (TextView) findViewById(R.id.vselect_mgt);
		titleView = (TextView) findViewById(R.id.vselect_title);
		confirmView = (TextView) findViewById(R.id.vselect_confirm);
		emptyView = (TextView) findViewById(R.id.vempty_lable);

		listView = (ListView) findViewById(R.id.vlist);
		removeButton = (Button) findViewById(R.id.vbtnremove);
		downloadButton = (Button) findViewById(R.id.vbtndownload);
		addedButton = (Button) findViewById(R.id.vbtnadded);
		
		titleView.setText(titleView.getText().toString().trim().toUpperCase());
		
		items = new ArrayList<ViewState>();
		
		// recentlyKey defaults to 0 when the extra is absent, which turns on the ConfigStore
		// update during delete.
		this.recentlySongs = (List<AlbumInfo>) getIntent().getSerializableExtra("recently_list");
		this.recentlyKey = getIntent().getIntExtra("recently_key",0);
		// Buttons start disabled since nothing is checked yet.
		setButtonsEnabled(false);
		
		resetItems();
		updateEmptyView();
		
		// The adapter must exist before setListeners runs, because that method registers the
		// check-icon listener on it.
		adapter = new SongListAdapter(this);
		adapter.setSongs(items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * The disabled state dims both backgrounds to alpha 120 of 255 and uses translucent fixed text
	 * colours; the enabled state restores full alpha and the colour-state lists.
	 */
	private void setButtonsEnabled(boolean enabled) {
		if (enabled) {
			removeButton.setEnabled(true);
			addedButton.setEnabled(true);
			removeButton.getBackground().setAlpha(255);
			removeButton
					.setTextColor(getResources().getColorStateList(R.color.color_icon_music_remove));
			addedButton.getBackground().setAlpha(255);
			addedButton
					.setTextColor(getResources().getColorStateList(R.color.color_icon_music_mgt));
		} else {
			removeButton.setEnabled(false);
			addedButton.setEnabled(false);
			removeButton.getBackground().setAlpha(120);
			removeButton.setTextColor(Color.argb(120, 0xff, 0x00, 0x00));
			addedButton.getBackground().setAlpha(120);
			addedButton.setTextColor(Color.argb(120, 0x00, 0x00, 0x00));
		}
	}

	public void setListeners() {
		mgtToggleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flipping allSelected first makes the toggle act as select all or select none;
				// updateSelectionState then recomputes it from the rows.
				allSelected = !allSelected;
				setAllChecked(allSelected);
				refreshCheckIcons();
				updateSelectionState();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reports the flag change to MenuModel and asks it to hide the fragment before
				// this screen closes.
				MenuModel.getInstance().getSupportState().onFlagChanged(true);
				MenuModel.getInstance().notifyFragmentHide();
				TabMusicRecentlyMgtActivity.this.finish();
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				deleteSelected();
				updateSelectionState();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		addedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An ArrayList is used so it can be put as a serializable extra under the key
				// TabAdd2PlayListMgtActivity reads; the sent rows are unchecked here so onResume
				// shows them cleared.
				ArrayList<ViewState> list = new ArrayList<ViewState>();
				
				
				for (ViewState viewState : items) {
					if(viewState.isVisible()){
						list.add(viewState);
						viewState.setVisible(false);
					}
				}
				
				Intent intent = new Intent(TabMusicRecentlyMgtActivity.this,
						TabAdd2PlayListMgtActivity.class);
				intent.putExtra("ADD_TO_PLAYLIST", list);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.item_checkedImg);

				// Row taps and the adapter's check callback below toggle the same flag and icon,
				// then refresh the selection state.
				if (items.get(index).isVisible()) {
					iv.setImageResource(R.drawable.icon_music_checked);
					items.get(index).setVisible(false);
				} else {
					iv.setImageResource(R.drawable.icon_music_checked_pressed);
					items.get(index).setVisible(true);
				}
				updateSelectionState();
			}
		});
		
		adapter.setActionListener(new SongListAdapter.OnItemActionListener(){
			@Override
			public void onItemCheck(int position, ImageView iv) {
				 ImageView checkedView = iv;
					
					if (items.get(position).isVisible()) {
						checkedView.setImageResource(R.drawable.icon_music_checked);
						items.get(position).setVisible(false);
					} else {
						checkedView.setImageResource(R.drawable.icon_music_checked_pressed);
						items.get(position).setVisible(true);
					}
					updateSelectionState();
			}
			
		});
	}

	private void setAllChecked(boolean checked) {
		for (ViewState viewState : items) {
			if (true == checked) {
				viewState.setVisible(true);
			} else {
				viewState.setVisible(false);
			}
		}
	}

	public void applyTheme(){
		this.applyBackgroundColor();
	}

}
