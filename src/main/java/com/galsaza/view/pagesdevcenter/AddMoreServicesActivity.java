/*
 * Shows the music services as one group in a list where each can be switched on or off, and writes
 * the result back when the screen closes. initViews builds the list through loadServiceList, which
 * starts from the asset list, or the user list when AppConfig.altListEnabled is set. It overlays
 * saved user entries by key, drops invisible ones and fills in names and icons. Toggles from the
 * adapter flip an item's open flag and mark the screen changed. Back, the more button and the back
 * key all go through finishWithSave, which saves and refreshes MenuModel only when something
 * changed.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import config.AppConfig;
import com.velraria.adapter.menu.LocalMenuGroupAdapter;
import com.app.data.source.SourceGroup;
import com.app.data.source.SourceItem;
import com.core.model.menu.MenuModel;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class AddMoreServicesActivity extends FragmentActivity{

	private ListView listView;


	private LocalMenuGroupAdapter adapter;

	private TextView titleView = null;
	private ImageView backButton = null, moreButton;
	private Resources resources = null;
	List<SourceGroup> sourceGroups = new ArrayList<SourceGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_more_services);
		// initViews must run before bindListeners, because the adapter is created there and
		// bindListeners attaches the toggle listener only when the adapter exists.
		initViews();
		bindListeners();
		initData();
	}
	

	private boolean changed = false;
	private List<SourceItem> selectedServices = null;
	
	public void initViews() {
		// resources must be set before loadServiceList, which reads the group name and the service
		// names through it.
		resources = WAApplication.instance.getResources();

		titleView = (TextView) findViewById(R.id.vtitle);
		RelativeLayout vrLayout = (RelativeLayout) findViewById(R.id.vbglayout);
		listView = (ListView) findViewById(R.id.vlist);
		backButton = (ImageView) findViewById(R.id.vback);
		moreButton = (ImageView)findViewById(R.id.vmore);
		
		TextView tvFeedback = (TextView)findViewById(R.id.feedback_name);
		RelativeLayout feedbackLayout = (RelativeLayout)findViewById(R.id.feedback_item);

		loadServiceList();
		
		// A group is added only when loadServiceList found items, so with an empty source list no
		// adapter is set and the list stays empty.
		if(sourceGroups!=null && sourceGroups.isEmpty() != true)
		{
			List<SourceItem> selectServiceList = sourceGroups.get(0).items;
			// The title switches to the edit wording only when every service in the first group is
			// already open; one closed service keeps the default title.
			boolean completedConfigured = true;
			for(int i=0;i<selectServiceList.size();i++){
				if(!selectServiceList.get(i).open)
				{
					completedConfigured = false;
					break;
				}
			}
			
			if (completedConfigured) {
				titleView.setText(R.string.edit_music_service);
			}
			
			adapter = new LocalMenuGroupAdapter(this);
			adapter.setGroups(sourceGroups);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * Returns the list handed over by the last toggle, or a new empty list if nothing has been
	 * toggled yet.
	 */
	private List<SourceItem> getSelectedServices()
	{
		List<SourceItem> items = new ArrayList<SourceItem>();
		if (selectedServices == null)
			return items;
		return selectedServices;
	}
	
	private void loadServiceList()
	{
		List<SourceItem> items = WAApplication.instance.sourceRepository.loadAssetSources();
		// When altListEnabled is set, the user's saved list replaces the asset list as the source.
		if (AppConfig.altListEnabled) {
			items = WAApplication.instance.sourceRepository.loadUserSources();
		}
		
		if(items == null || items.size() == 0)
		{
			return;
		}

		// Overlay step: for each saved entry, the first list entry with the same key is replaced
		// by it, so saved state such as open wins. Saved entries whose key is not in the list are
		// not added.
		if(WAApplication.instance.sourceRepository.hasUserSource() == true)
		{
			List<SourceItem> stateList = WAApplication.instance.sourceRepository.loadUserSources();
			
			if(stateList != null)
			{
				int size = items.size();

				SourceItem ch, cur;
				int stateSize = stateList.size();
				for(int i = 0; i < stateSize; i++)
				{
					ch = stateList.get(i);
					for(int j = 0; j<size; j++)
					{
						cur = items.get(j);
						if(ch.key == cur.key)
						{
							items.set(j, ch);
							break;
						}						
					}
				}
			}
			
		}
		int size = items.size();
		// Walking backwards lets remove(i) run without shifting the indices still to be visited.
		for(int i = size-1; i >= 0; i--)
		{
			SourceItem item = items.get(i);
			if(!item.visible)
				items.remove(i);
			else
			{
				setServiceInfo(item);
			}
		}
		SourceGroup group = new SourceGroup();
		group.groupId = 0;
		group.expanded = true;
		group.groupName = resources.getString(R.string.local_setting_001);
		group.items = items;
		sourceGroups.add(group);		

	}

	public void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithSave();
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finishWithSave();
            }
    	});


		// adapter is null when no services were loaded, and then no toggle listener is attached.
		if(adapter != null){
			adapter.setListener(new LocalMenuGroupAdapter.OnGroupActionListener() {

				@Override
				public void onGroupClick(int groupId) {
				}
				@Override
				public void onChildAction(int sortId, List<SourceItem> items, ImageView view) {
					
					// The adapter supplies the item's position and the list that holds it. The
					// icon is switched to the state the item is about to take, before open is
					// flipped.
					changed = true;
					SourceItem item = items.get(sortId);
					if(item.open){
						view.setBackgroundResource(R.drawable.icon_alarm_close);
					}else{
						view.setBackgroundResource(R.drawable.icon_alarm_open);
					}
					item.open = !item.open;
					
					// Keeps a reference to the adapter's list, so finishWithSave saves the items
					// as shown, toggled flags included.
					selectedServices = items;
		
				}});
		}
	}

	public void initData() {
		onInitData();
	}

	private void onInitData() {
	}

	public void finishWithSave()
	{
		// When nothing was toggled, no file is written. This is called from click and key handlers
		// on the UI thread, so runOnUiThread runs the save at once, before finish().
		if(changed){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.sourceRepository.saveToFile(getSelectedServices());
					MenuModel.getInstance().refresh();	
				}
			});	
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and closes through finishWithSave instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithSave();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// item.key identifies the music service
	private void setServiceInfo(SourceItem item)
	{
		// Sets the display name and the drawable id held in position for each known key; keys not
		// listed keep whatever name and position they already had.
		switch (item.key) {
		case 21:
			item.name = resources.getString(R.string.title_pandora);
			item.position = R.drawable.sourcemanage_sourcehome_005_selected;
			break;
		case 10:
			item.name = resources.getString(R.string.title_ttpod);
			item.position = R.drawable.sourcemanage_sourcehome_004_selected;
			break;
		case 22:
			item.name = resources.getString(R.string.title_spotify);
			item.position = R.drawable.sourcemanage_sourcehome_010_selected;
			break;
		case 17:
			item.name = resources.getString(R.string.title_iheart);
			item.position = R.drawable.sourcemanage_sourcehome_008_selected;
			break;
		case 16:
			item.name = resources.getString(R.string.title_tune);
			item.position = R.drawable.sourcemanage_sourcehome_006_selected;
			break;
		case 11:
			item.name = resources.getString(R.string.title_douban);
			item.position = R.drawable.sourcemanage_sourcehome_007_selected;
			break;
		case 3:
			item.name = resources.getString(R.string.sourcemanage_qqplayer_001);
			item.position = R.drawable.sourcemanage_sourcehome_012_selected;
			break;
		case 18:
			item.name = resources.getString(R.string.sourcemanage_tidal_001);
			item.position = R.drawable.sourcemanage_sourcehome_013_selected;
			break;
		case 27:
			item.name = resources.getString(R.string.Qobuz);
			item.position = R.drawable.sourcemanage_sourcehome_022_selected;
			break;
		case 29:
			item.name = resources.getString(R.string.sourcemanage_radionet_001);
			item.position = R.drawable.sourcemanage_sourcehome_025_selected;
			break;
			
		case 28:
			item.name = resources.getString(R.string.deezer);
			item.position = R.drawable.sourcemanage_sourcehome_024_selected;
			break;
			
		case 23:
			item.name = resources.getString(R.string.Napster);
			item.position = R.drawable.sourcemanage_sourcehome_016_selected;
			break;
		case 15:	
			item.name = resources.getString(R.string.title_ximalaya);
			item.position = R.drawable.sourcemanage_sourcehome_009_selected;
			break;
		case 14:
			item.name = resources.getString(R.string.audioplayer_sourcemanage_001);
			item.position = R.drawable.sourcemanage_sourcehome_011_selected;
			break;
		case 101:
			item.name = resources.getString(R.string.vtuner);
			item.position = R.drawable.sourcemanage_sourcehome_018_selected;
			break;
		default:
			break;
		}
	}
}
