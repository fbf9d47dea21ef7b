/*
 * Backs the speaker list with one row per device. buildDisplayList reads devices while the device
 * manager is locked and orders them, either as groups (each master followed by its slaves) or as a
 * flat sorted list. It then appends three placeholder rows, and the caller hands the result to
 * setItems. getView maps each item's role to one of five row layouts and reuses each row's
 * ViewHolder through the view tag. It binds title, playback info, cover art, volume, channel,
 * battery and the selection border, and attaches listeners that send commands to the device's
 * player controller and broadcast refresh intents. The static handler and lastReloadTime are
 * shared by every instance.
 */
package com.velraria.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.data.DeviceNameApi;
import com.player.common.media.albumart.AlbumArtLoader;
import com.data.model.DeviceItem;
import com.data.model.DeviceState;
import com.h.e.device.DeviceActionNotifier;
import com.core.model.menu.MenuModel;
import com.h.e.support.InputBits;
import com.h.e.support.SupportMask;
import com.h.ui.dialog.DeviceSettingsMenu;
import com.h.ui.dialog.DragHolderPopup;
import com.views.view.images.BlurUtils;
import com.views.view.images.roundimage.RoundImageView;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceStore;
import com.galsaza.service.DlnaPlayerController;
import com.galsaza.service.PingThreadRegistry;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.progress.ProgressListener;
import com.galsaza.service.progress.SeekBarController;
import com.galsaza.utils.LocaleChecks;
import com.galsaza.utils.Logger2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.DashboardFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SlideUpPanelHelper;
import com.galsaza.view.pagesmsccontent.easylink.core.DeviceSelection;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Speaker list adapter 
 *
 */
public class DeviceListAdapter extends BaseImageAdapter
{
	/** Context */
	public Context context;
	
	/** speaker list items source */
    public List<DeviceItem> items = new ArrayList<DeviceItem>();
	
	/** album art loader */
	private AlbumArtLoader imageLoader = null;
	
	/** volume off icon */
	Drawable volumeOffIcon;
	
	/** volume on icon */
	Drawable volumeOnIcon;
	
	/** host fragment */
	public DashboardFragment host;
	
	/** handler */
	static Handler handler = new Handler();

	/** empty cover art text place holder */
    private String emptyText = "";
    
    /**
     * The constructor builds the adapter and configures controls
     *  
     * @param context the context
     * @param host the host fragment
     */
    public DeviceListAdapter(Context context, DashboardFragment host)
    {
    	// The context is later cast to MusicContentPagersActivity in selectDevice and
    	// scheduleRefresh, and to Activity in the cover callbacks. Any other kind of Context fails
    	// there with a ClassCastException.
    	this.context = context;
    	this.host = host;
    	// Resolved once here; updateHoverInfo shows it as the song title when both title and
    	// artist are blank.
    	emptyText = WAApplication.instance.getString(R.string.dev_no_song_infos);
    }
    
    
    /**
     * Builds a new battery bitmap on every bind. It picks a coloured base icon by level, fills a
     * bar proportional to the level, and overlays the charge icon while charging.
     */
    private Bitmap renderBatteryBitmap(DeviceItem dev)
    {
    	// Levels 10 and below are red, 11 to 29 orange, and 30 or more green. The same colour
    	// paints the base icon and the fill.
    	int value = dev.deviceState.getBatteryLevel();
    	
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
       
        Paint blue = new Paint(paint);
        blue.setAntiAlias(true);
        blue.setStyle(Paint.Style.FILL);
        
        int resId = R.drawable.icon_red;
        
        if (value <= 10) {
            blue.setColor(Color.RED);
            resId = R.drawable.icon_red;
        }
        else if(value > 10 && value < 30)
        {
        	blue.setColor(Color.rgb(255, 162, 0));
        	resId = R.drawable.icon_orange;
        }
        else
        {
        	blue.setColor(Color.GREEN);
        	resId = R.drawable.icon_green;
        }
        
        Bitmap input = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charge);
        // The output is capped at 500 pixels per side, but the base icon is drawn into a rect of
        // its full size, so a larger icon is clipped rather than scaled.
        Bitmap opt = Bitmap.createBitmap(input.getWidth()<=500?input.getWidth():500, input.getHeight()<=500?input.getHeight():500, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(opt);
       
        Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        cv.drawBitmap(input, null, rect, blue);
       
        // A level of 0 draws no fill; bindDeviceInfo only calls this method for levels above 0.
        if(value != 0)
        {
	        RectF rectf = new RectF();
	        
	        // Leaves about a seventh of the width unfilled. For a 70 px wide icon, widthwas = 70/7
	        // - 1 = 9, so at level 50 the bar ends at 1 + (70 - 1 - 9) * 0.5 = 31.
	        int widthwas = rect.width() / 7 -1;
	        rectf.left         = rect.left     + 1;
	        rectf.top         = rect.top         + 1;
	        rectf.right     = rectf.left     + (rect.width()-1-widthwas)*(value*1.0f/100);
	        rectf.bottom     = rectf.top     + rect.height()-1-1;
	        cv.drawRect(rectf, blue);
        }
        
        if(dev.deviceState.getBatteryCharging() == 1)
        {
        	// Centres the charge icon horizontally and stretches it to the full icon height. It is
        	// drawn only when getBatteryCharging() is exactly 1.
        	Rect rectb = new Rect((rect.width() - b.getWidth()) /2, 0,(rect.width() - b.getWidth()) /2 + b.getWidth(), input.getHeight());
        	
        	cv.drawBitmap(b, null, rectb, blue);
        }
        
        return opt;
    }

    /**
     * schedule refresh 
     * 
     * @param plm
     */
    private void scheduleRefresh(DeviceItem plm)
    {
		// Relies on the adapter's context being the hosting MusicContentPagersActivity.
		final MusicContentPagersActivity activity = (MusicContentPagersActivity)context;
		// Runs on a background thread because it sleeps and polls; the UI-facing work is posted to
		// the static handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				
				// expand panel
				if (SlideUpPanelHelper.panelExpandEnabled) {
					try {
						// Waits 220 ms before and after asking the slide-up panel to expand, but
						// only when panel expansion is enabled.
						Thread.sleep(150+70);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.sendBroadcast(new Intent("expand slide"));
					try {
						Thread.sleep(150+70);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// wait for panel expand done
				while (SlideUpPanelHelper.panelFlag)
				{
					try
					{
						// Polls every 100 ms for as long as SlideUpPanelHelper.panelFlag stays
						// true. There is no timeout, so the refresh steps below wait until other
						// code clears the flag.
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
				// refresh all
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Sent 10 ms after the wait ends. Receivers match these action strings
						// exactly, including the trailing spaces in the album intents.
						activity.sendBroadcast(new Intent("ct header alias"));
						activity.sendBroadcast(new Intent("play status update"));
						activity.sendBroadcast(new Intent("album info update "));
						activity.sendBroadcast(new Intent("album cover update "));
					}
				}, 10);
				
				// refresh speaker page
				handler.postDelayed(new Runnable() {
					public void run() {
						// Runs 180 ms after the wait, after the broadcasts above, so the speaker
						// page refresh follows the header and album updates.
						DeviceActionNotifier.getInstance().notifyDeviceStatusUpdate();
					}
				}, 60 + 120);
				
				// Re-sends the menu placeholder broadcast if the menu model is still loading when
				// this refresh finishes.
				if (MenuModel.getInstance().isLoading()){
					MenuModel.getInstance().sendPlaceholderBroadcast();
				}
				
			}
        }).start();
    }
    
    /**
     * last reload time 
     */
    public static long lastReloadTime = System.currentTimeMillis();
    
    /**
     * Build speaker group list
     * 
     * @return Build group list result
     */
	public List<DeviceItem> buildDisplayList()
	{
		// Builds a fresh list and does not touch items; the caller applies it with setItems.
		List<DeviceItem> newItems = new ArrayList<DeviceItem>();
		
		// Holds the device manager lock while reading its lists; the finally block releases it
		// even if sorting throws.
		UpnpDeviceManager.getInstance().lockDevices();
		
		try
		{
			// In group mode the slaves come from a new copy of the DeviceStore list, because
			// arrangeGroups sorts its slaves argument in place.
			if (WAApplication.instance.groupMode)
				newItems = arrangeGroups(UpnpDeviceManager.getInstance().getMasterDevices(), new ArrayList<DeviceItem>(DeviceStore.getInstance().getDevices()));
			else
				newItems = sortDevices(UpnpDeviceManager.getInstance().getAllDevices());
				
			// Appends one "first" placeholder and then two "remain" placeholders. getItemViewType
			// gives the first type 3 and the others type 4.
			newItems.add(createEndReleaseItem("end release first uuid"));
			
			for (int i = 0; i < 2; i++)
			{
				DeviceItem remainItem = createEndReleaseItem("end release remain uuid");
				newItems.add(remainItem);
			}	
		}
		finally
		{
			UpnpDeviceManager.getInstance().unlockDevices();
		}
		
		return newItems;
		
	}
	
    @Override
    public int getCount()
    {
    	// A null list counts as empty.
    	return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
    	// Returns the position rather than the DeviceItem; row data is read through getItems() or
    	// items.
    	return position;
    }

    @Override
    public long getItemId(int position)
    {
    	return position;
    }

    @Override
    public int getViewTypeCount()
	{
		// Must cover every value from getItemViewType, which returns 0 to 4.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Maps roles to layouts. A master is 0. A slave is 1 in group mode; outside it, a masked
		// slave is 0 (shown like a master) and any other slave is 1. "unkown" is 2 and must match
		// that spelling in the data. The first placeholder is 3, and everything else, including
		// the remain placeholders, is 4.
		if(items != null && items.size()>0)
		{
			DeviceItem device = items.get(position);
			
			if(device.role.equals("master"))
				return 0;
			else if(device.role.equals("slave"))
			{
				if (WAApplication.instance.groupMode)
				   return 1;
				
				if(device.maskStatus.equals("mask"))
					return 0;
				else
					return 1;
			}
			else if(device.role.equals("unkown"))
				return 2;
			else if(device.role.equals("end release") && device.uuid.equals("end release first uuid"))
				return 3;
			else
				return 4;
		}
		// An empty list reports type 3.
		return 3;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		// The type decides both which layout is inflated and which binding branch runs below.
		int type = getItemViewType(position);
		
		ViewHolder holder = null;
		
		final DeviceItem item = items.get(position);
		DeviceItem nextItem = null;
		// The next row is needed to choose start or end backgrounds for grouped rows; it stays
		// null on the last row.
		if (position+1 < getCount()) nextItem = items.get(position+1);
		
		if (convertView == null)
		{
			switch (type)
			{
				case 0:
					holder = new ViewHolder();
					// Each row inflates its own layout with no parent. The holder keeps references
					// to the subviews so binding avoids repeated findViewById calls.
					convertView = LayoutInflater.from(context).inflate(R.layout.item_sortview_master_scroller, null);
									
					holder.rootLayout = (RelativeLayout)convertView;
					holder.infoBox = (RelativeLayout)convertView.findViewById(R.id.vsong_info_rbox);
					holder.titleText = (TextView)convertView.findViewById(R.id.drag_handle_title);
					holder.beatIcon = (ImageView)convertView.findViewById(R.id.vbeat);
					holder.playStateIcon = (ImageView)convertView.findViewById(R.id.vplay_state);
					holder.channelBar = (ImageView)convertView.findViewById(R.id.vdevice_select_channel_bar);

					holder.volumeIcon = (ImageView)convertView.findViewById(R.id.vdevice_select_volimg);
					holder.volumeSeeker = (SeekBar)convertView.findViewById(R.id.vdevice_select_volseeker);
					holder.albumCover = (ImageView)convertView.findViewById(R.id.vsong_album);
					holder.singerText = (TextView)convertView.findViewById(R.id.vsong_singer);
					holder.songTitle = (TextView)convertView.findViewById(R.id.vsong_title);
					
					holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
					TextView vMenuSetting = (TextView)convertView.findViewById(R.id.vmenu_setting);
					
					holder.menuDeviceText = (TextView)convertView.findViewById(R.id.vmenu_setting_device);
					ImageView vFavList = (ImageView)convertView.findViewById(R.id.vdev_fav_list);
					ImageView vUpdateBadge = (ImageView)convertView.findViewById(R.id.vdev_update_new);
					// Only the master layout binds updateBadge, albumBgBox, foregroundBox,
					// batteryIcon and percentText; these stay null in the other holders.
					holder.updateBadge = vUpdateBadge;
					
					// blur backgrond of album cover
					holder.albumBgBox = (RoundImageView)convertView.findViewById(R.id.vmenu_setting_bgbox);
					holder.foregroundBox = convertView.findViewById(R.id.vmenu_setting_fgbox);
					holder.batteryIcon = (ImageView)convertView.findViewById(R.id.vbattery);
					holder.percentText = (TextView)convertView.findViewById(R.id.vpercent);
					
					// The holder is stored as the view tag so the reuse branch below can fetch it.
					convertView.setTag(holder);
					break;
					
				case 1:
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_sortview_new_slave_scroller, null);
				
					holder.rootLayout = (RelativeLayout)convertView;
					holder.infoBox = (RelativeLayout)convertView.findViewById(R.id.vsong_info_rbox);
					holder.titleText = (TextView)convertView.findViewById(R.id.drag_handle_title);
					holder.channelBar = (ImageView)convertView.findViewById(R.id.vdevice_select_channel_bar);
					holder.volumeIcon = (ImageView)convertView.findViewById(R.id.vdevice_select_volimg);
					holder.volumeSeeker = (SeekBar)convertView.findViewById(R.id.vdevice_select_volseeker);
					
					holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
					TextView vMenuSetting1 = (TextView)convertView.findViewById(R.id.vmenu_setting);
					
					holder.menuDeviceText = (TextView)convertView.findViewById(R.id.vmenu_setting_device);
					
					convertView.setTag(holder);
					break;
				
				case 2:
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_sortview_unknown_scroller, null);
					
					holder.rootLayout = (RelativeLayout)convertView;
					holder.titleText = (TextView)convertView.findViewById(R.id.vdev_alias);
					
					holder.swipeLayout = (SwipeLayout)convertView.findViewById(R.id.swipe);
					TextView vMenuSetting2 = (TextView)convertView.findViewById(R.id.vmenu_setting);
					// Unknown devices never show the swipe menu.
					holder.swipeLayout.setVisibility(View.GONE);
					
					convertView.setTag(holder);
					break;
				
				case 3:
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_sortview_endrelease_first_scroller, null);
					
					final TextView hinter = (TextView)convertView.findViewById(R.id.vendrelease_first_hinter);		
					convertView.setTag(holder);
					
					// The placeholder opens the drag popup only when the device manager's count
					// plus the DeviceStore's size is above 1.
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int size = UpnpDeviceManager.getInstance().getDeviceCount() + DeviceStore.getInstance().size();
							if (size > 1)
								new DragHolderPopup(context).onDragHolderTouch(v);
						}
					});
					break;
				
				case 4:
					// remain device row ui
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
					
					convertView.setTag(holder);
					break;
					
				default:
					break;
			}
		}
		else
		{
			// Reused views keep the holder created for the same type, since the list only recycles
			// a view into a position of its own type.
			switch (type)
			{
				case 0:
					holder = (ViewHolder)convertView.getTag();
					break;
					
				case 1:
					holder = (ViewHolder)convertView.getTag();
					break;
				
				case 2:
					holder = (ViewHolder)convertView.getTag();
					break;
				
				case 3:
					holder = (ViewHolder)convertView.getTag();
					break;
				case 4:
					holder = (ViewHolder)convertView.getTag();
					break;
					
				default:
					break;
			}	
		}
		
		// Runs before the per-type binding.
		refreshRowState(holder);
		
		// bind layout according to theme
		switch (type)
		{
			case 0:
				// Binding order for master rows: listeners, cover, then style, then selection
				// border. updateRowStyle also calls bindDeviceInfo, which may load the cover
				// again.
				holder.uuid = item.uuid;
				
				// clear foreground of album art
				holder.foregroundBox.setVisibility(View.GONE);
				
				bindItemListeners(holder, item, position);
				
				updateHoverForRow(holder, item, position);
				updateRowStyle(holder, item, nextItem, position);
				updateSelectedBorder(holder,item,nextItem);
				
				// A master that heads a group gets its drag handle renamed to drag_handle_none, so
				// it is no longer found by R.id.drag_handle, and its first child is aligned to
				// that handle. A master without slaves gets the id restored. Recycled views can
				// carry either id, so both directions are needed.
				if(item.role.equals("master"))
				{	
					if(nextItem != null && nextItem.role.equals("slave"))
					{
						View vDragHandle = convertView.findViewById(R.id.drag_handle);
						if(null != vDragHandle)
						{
							vDragHandle.setId(R.id.drag_handle_none);
							// Assumes the first child sits in a RelativeLayout, so its layout
							// params cast to RelativeLayout.LayoutParams.
							ViewGroup viewGroup = ((ViewGroup)convertView);
							View vMasterInfoLayout = viewGroup.getChildAt(0);
							RelativeLayout.LayoutParams params = 
								(RelativeLayout.LayoutParams) vMasterInfoLayout.getLayoutParams();
							params.addRule(RelativeLayout.ALIGN_TOP, R.id.drag_handle_none);
							params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.drag_handle_none);				
							vMasterInfoLayout.setLayoutParams(params);
						}
					}
					else
					{
						// Has no slave
						View vDragHandle = convertView.findViewById(R.id.drag_handle_none);
						if(null != vDragHandle)
						{
							Logger2.logError("MUZO-UI", "vDragHandle.setId(R.id.drag_handle) " + item.name);
							vDragHandle.setId(R.id.drag_handle);
						}
					}
				}			
				break;
				
			case 1:
				// Slave rows always show the title in white before bindSlaveRow sets the text.
				holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
				holder.uuid = item.uuid;
				
				updateHoverForRow(holder,item,position);
				bindItemListeners(holder, item, position);
				
				bindSlaveRow(holder,item,nextItem,position);
				updateSelectedBorder(holder,item,nextItem);
				break;
				
			case 2:
				bindItemListeners(holder, item, position);
				
				updateRowStyle(holder, item, nextItem, position);
				break;
			
			case 3:
				final TextView hinter = (TextView)convertView.findViewById(R.id.vendrelease_first_hinter);		
				final View vdsep = convertView.findViewById(R.id.vendrelease_first_sperator_a);
				// Hides the drag hint and separator only when the device manager reports exactly 1
				// device and no slave row is in items. A count of 0 or 2 or more keeps the hint;
				// for example, a single ungrouped speaker shows a blank hint.
				int devices = UpnpDeviceManager.getInstance().getDeviceCount();
				
				boolean drag_hide = false;
				
				if(devices == 0)
				{}
				else
				{
					if(devices == 1)
					{
						boolean found = false;
						// Locks the items list while scanning for a slave.
						synchronized (items) {
							for (DeviceItem d : items)
							{
								if (d.role.equals("slave"))
								{
									found = true;
									break;
								}
							}
						}
						if(!found) //only one device
						{
							drag_hide = true;
						}
					}
				}
				
				if(drag_hide)
				{
					hinter.setText("");
					vdsep.setVisibility(View.INVISIBLE);
				}
				else
				{
					String text = WAApplication.instance.getString(R.string.drag_msg_placeholder);
					hinter.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
					hinter.setText(text);
					vdsep.setVisibility(View.VISIBLE);
				}
				
				bindItemListeners(holder, item, position);
				updateRowStyle(holder, item, nextItem, position);
				break;
			
			case 4:
				bindItemListeners(holder, item, position);
				updateRowStyle(holder, item, nextItem, position);
				break;
				
			default:
				break;
		}
		
	    return convertView;
	}

    /**
     * Handle speaker list including sort, build group
     * 
     * @param lists speaker list
     * @return sorted list
     */
	public synchronized List<DeviceItem> sortDevices(List<DeviceItem> lists)
	{
		// Flat ordering: masters sorted by sortKeyOf, then unmasked slaves by name, then masked
		// slaves by name. Only "master" and "slave" roles are kept, so unknown devices are
		// dropped. The method is synchronized on the adapter, as arrangeGroups is.
		List<DeviceItem> masters = new ArrayList<DeviceItem>();
		List<DeviceItem> slaves = new ArrayList<DeviceItem>();
		List<DeviceItem> tmpSlaves = new ArrayList<DeviceItem>();
		List<DeviceItem> newLists = new ArrayList<DeviceItem>();
		
		for(int i=0; i < lists.size(); i++)
		{
			DeviceItem dev = lists.get(i);
			
			if(dev.role.equals("master"))
				masters.add(dev);
			else if(dev.role.equals("slave"))
			{
				if(dev.maskStatus.equals("mask"))
					tmpSlaves.add(dev);
				else
					slaves.add(dev);
			}
		}

		// Masters with equal key sums keep their input order, because Collections.sort is stable.
		Collections.sort(masters,new Comparator<DeviceItem>(){
			public int compare(DeviceItem first,DeviceItem second){
				long sk = sortKeyOf(first.uuid);
				long kt = sortKeyOf(second.uuid);
				return (int) (sk - kt);
			}
		});
		
		Collections.sort(tmpSlaves,new Comparator<DeviceItem>(){
			public int compare(DeviceItem item, DeviceItem another){
				return item.name.compareTo(another.name);
			}
		});
		
		Collections.sort(slaves,new Comparator<DeviceItem>(){
			public int compare(DeviceItem item, DeviceItem another){
				return item.name.compareTo(another.name);
			}
		});
		
		// Unmasked slaves come before masked ones; masked slaves are drawn like masters in flat
		// mode.
		newLists.addAll(masters);
		newLists.addAll(slaves);
		newLists.addAll(tmpSlaves);

		return newLists;
	}
	
	/**
	 * Create a placeholder item for the rows below the speakers
	 * 
	 * @param tag placeholder uuid 
	 * @return placeholder item
	 */
	private DeviceItem createEndReleaseItem(String tag)
    {
    	// The "end release" role marks a placeholder and the tag tells the first one from the
    	// rest. loadCoverArt returns early for both tags.
    	DeviceItem endRelease = new DeviceItem();
    	endRelease.role = "end release";
    	endRelease.name = "split_region";
    	endRelease.ssidName = "exit_gp";
    	endRelease.uuid = tag;
    	endRelease.router = "";
    	endRelease.ip = "127.0.0.1";
    	return endRelease;
    }

    /**
     * manage speaker channel icon
     * 
     * @param holder view holder
     * @param state device state
     */
    private void updateChannelIcon(ViewHolder holder, DeviceState state)
	{
		// Channels 0, 1 and 2 each have a drawable; any other value leaves showId at 0.
		int showId = 0;
		int channel = state.getChannel(); 
		
		if(channel == 0){
			showId = R.drawable.ic_sortview_channel0;
		}else if(channel == 1){
			showId = R.drawable.ic_sortview_channel1;
		}else if(channel == 2){
			showId = R.drawable.ic_sortview_channel2;
		}
		
		// Only the master and slave layouts bind channelBar.
		if(holder.channelBar != null){
			holder.channelBar.setImageResource(showId);
			holder.channelBar.setEnabled(true);
		}
	}
    
    /**
     * Manage speaker group list
     * 
     * @param masters master list
     * @param slaves slaves list
     * @return group list
     */
    public synchronized List<DeviceItem> arrangeGroups(List<DeviceItem> masters, List<DeviceItem> slaves)
    {
    	// Sort masters
    	Collections.sort(masters,new Comparator<DeviceItem>(){
			// Same key order as sortDevices. Both of the caller's lists are sorted in place.
			public int compare(DeviceItem first,DeviceItem second){
				long sk = sortKeyOf(first.uuid);
				long kt = sortKeyOf(second.uuid);
				return (int) (sk - kt);
			}
		});
    	
    	// Sort slaves
		Collections.sort(slaves,new Comparator<DeviceItem>(){
			public int compare(DeviceItem item, DeviceItem another){
				return item.name.compareTo(another.name);
			}
		});
		
		// Grouping
		TreeMap<String, List<DeviceItem>> groups = new TreeMap<String, List<DeviceItem>>();
		// Both maps are keyed by master uuid, so a master appearing twice with one uuid keeps only
		// its last group.
		TreeMap<String, Integer> groupMemberCounts = new TreeMap<String, Integer>();
		// For each master, collects the slaves whose router equals the master's uuid, in name
		// order. A slave whose router matches no master is not added to the result.
		for (int i = 0; i < masters.size(); i++)
		{
			DeviceItem m = masters.get(i);
			List<DeviceItem> slaveList = new ArrayList<DeviceItem>();
			List<DeviceItem> members = new ArrayList<DeviceItem>(); 
			for (int j = 0; j < slaves.size(); j++)
			{
				DeviceItem s = slaves.get(j);
				if (s.router.equals(m.uuid))
					members.add(s);
			}
			
			// each group lists its master first, then its slaves
			slaveList.add(m);
			slaveList.addAll(members);
			
			groups.put(m.uuid, slaveList);
			groupMemberCounts.put(m.uuid, slaveList.size());
		}		
		
		// Arrange all groups by size, descending
		Integer[] counts = groupMemberCounts.values().toArray(new Integer[0]);
		String[] uuids = groupMemberCounts.keySet().toArray(new String[0]);
		for (int i=0; i<counts.length; i++)
		{
			for (int j=i+1; j<counts.length; j++)
			{
				int a = counts[i];
				int b = counts[j];
				
				if (a < b)
				{
					String tmpUuid = uuids[i];
					uuids[i] = uuids[j];
					uuids[j] = tmpUuid;
					
					int tmpCount = counts[i];
					counts[i] = counts[j];
					counts[j] = tmpCount;
				}
			}
		}
		
		// Concatenates the groups, so each master is directly followed by its own slaves.
		List<DeviceItem> newList = new ArrayList<DeviceItem>();
		for (int i = 0; i < counts.length; i++)
		{
			List<DeviceItem> members = groups.get(uuids[i]);
			newList.addAll(members);
		}
    	return newList;
    }
    
    /**
     *  Sort key of speaker object based on uuid
     * 
     * @param uuid uuid
     * @return sort key
     */
    private long sortKeyOf(String uuid)
    {
    	// sum of the characters after the last '-'
    	int pos = uuid.lastIndexOf("-");
    	// Uses the text after the last '-', or the whole string when there is none, since
    	// lastIndexOf returns -1. For "ab-12" the key is '1' + '2' = 49 + 50 = 99. Suffixes with
    	// the same characters in any order tie.
    	String sub = uuid.substring(pos + 1);
    	char[] chars = sub.toCharArray();
    	long sum = 0;
    	for (int i = 0; i < chars.length; i++)
    	{
    		sum += (long)chars[i];
    	}
    	return sum;
    }
    
	public List<DeviceItem> getItems()
	{
		// Returns the adapter's live list; setItems refills this same object.
		return items;
	}
	
    /**
	 * Bind audio view listener
	 * 
	 * @param holder view holder
	 * @param item device item to bind
     * @param position position
	 */
	private void bindItemListeners(final ViewHolder holder, final DeviceItem item, final int position)
	{
		// This part management cover - Playback control
		if(holder.albumCover!= null)
		{
			// Reads the latest copy of the device from the device manager by uuid. A device with
			// its enabled flag set, which updateRowStyle shows with the loading animation, is
			// ignored, as is a device the manager no longer has.
			holder.albumCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					DeviceItem dev = UpnpDeviceManager.getInstance().getDevice(item.uuid);
					if (dev != null)
					{
						if (dev.enabled)
						{
							return;
						}
						
						// is busy
						if (isDeviceBusy(dev))
						{
							return;
						}
						
						selectDevice(dev, true, true);
					}
				}
			});
		}
		
		if (holder.volumeSeeker != null)
		{
			// Every progress step sends the new volume through seekVolume. Start and change block
			// the item's volume throttle and mark it active; stop unblocks it and broadcasts the
			// volume updates.
			ProgressListener progressListener = new ProgressListener() {

				@Override
				public void onPositionUpdate(int position)
				{
					seekVolume(item, position);
				}

				@Override
				public void onSeekStop()
				{
					// Clears the host's setup mode that onSeekStart set, so the dashboard leaves
					// the drag state when the thumb is released.
					host.isSetupMode = false;

					
					if (null != item)
					{
						item.deviceState.volumeThrottle.setBlocked(false);
						item.deviceState.volumeThrottle.markActive();
					}
					
					WAApplication.instance.sendBroadcast(new Intent("volume update "));
					
					WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
				}

				@Override
				public void onSeekStart()
				{
					host.isSetupMode = true;

					if (null != item)
					{
						item.deviceState.volumeThrottle.setBlocked(true);
						item.deviceState.volumeThrottle.markActive();
					}
				}

				@Override
				public void onSeekChanged()
				{
					if (null != item)
					{
						item.deviceState.volumeThrottle.setBlocked(true);
						item.deviceState.volumeThrottle.markActive();
					}
				}
				
			};
			
			// A new controller is attached on every bind and replaces the listener left on a
			// recycled seek bar.
			SeekBarController controller = new SeekBarController(progressListener);
			
			holder.volumeSeeker.setOnSeekBarChangeListener(controller);
		}
		
		if (holder.channelBar != null)
		{
			// Cycles the channel 0 → 1 → 2 → 0; any other value is sent unchanged.
			holder.channelBar.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					final DeviceItem tDevice = item;
					final String uuid = tDevice.uuid;
					
					if(tDevice != null)
					{
						int channel = tDevice.deviceState.getChannel();
						
						if(channel == 0)
						{
							channel = 1;
						}
						else if(channel == 1)
						{
							channel = 2;
						}
						else if(channel == 2)
						{
							channel = 0;
						}

						// A master gets setMute(channel) on its own controller. A slave in group
						// mode is sent through its master, found by router; outside group mode it
						// uses its own controller. Slaves also update their DeviceStore copy.
						if(tDevice.role.equals("master"))
						{
							DlnaPlayerController plc = PingThreadRegistry.getInstance().get(uuid);
							if(null != plc)
							{
								plc.setMute(channel);
							}
						}
						else if(tDevice.role.equals("slave"))
						{
							if(WAApplication.instance.groupMode)
							{
								DeviceItem dev = UpnpDeviceManager.getInstance().getDevice(tDevice.router);
								if(null != dev)
								{
									DeviceNameApi.groupWithIndex(dev, tDevice, channel);
								}
							}
							else
							{
								DlnaPlayerController plc = PingThreadRegistry.getInstance().get(uuid);
								if(null != plc)
								{
									plc.setMute(channel);
								}
							}
							
							DeviceItem dev = DeviceStore.getInstance().getDevice(tDevice.uuid);
							
							if (dev != null)
							{
								dev.deviceState.setChannel(channel);
							}
						}
						
						// The local state and icon change even if no controller or master was
						// found to receive the command.
						tDevice.deviceState.setChannel(channel);
						updateChannelIcon(holder, tDevice.deviceState);
						
						WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
					}
				}
			});
		}
		
		if (holder.menuDeviceText != null)
		{
			holder.menuDeviceText.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					// Records the tapped item as the app's selected device before building the
					// settings menu, which reads it back below.
					WAApplication.instance.selectedDevice = item;
					
					if (null == item)
						return;
					
					// device setting 
					DeviceSettingsMenu sett = new DeviceSettingsMenu(context, item);
					
					DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
					
					// Choosing master and target: a master is standalone and is its own master. A
					// slave in group mode, and an unmasked slave outside it, get their master
					// through router and are not standalone. A masked slave outside group mode is
					// treated as standalone and is its own master. Any other role leaves both
					// null.
					boolean isStandalone = selectedDevice.role.equals("master");
					
					DeviceItem targetDevice = null;
					if (isStandalone)
					{
						targetDevice = selectedDevice;
					}
					
					DeviceItem masterDevice;
					
					if (selectedDevice.role.equals("slave"))
					{
						if(WAApplication.instance.groupMode)
						{
							masterDevice = UpnpDeviceManager.getInstance().getDevice(selectedDevice.router);
							targetDevice = selectedDevice;
							isStandalone = false;
						}
						else if(selectedDevice.maskStatus.equals("mask"))
						{
							masterDevice = selectedDevice;
							targetDevice = selectedDevice;
							isStandalone = true;
						}
						else
						{
							masterDevice = UpnpDeviceManager.getInstance().getDevice(selectedDevice.router);
							targetDevice = selectedDevice;
							isStandalone = false;
						}
					}
					else
					{
						masterDevice = targetDevice;
					}
					
					sett.onDeviceChanged(masterDevice, targetDevice, isStandalone);
					
					// wifi setting item stays disabled either way
					if (AppConfig.showWifiItem)
					{
						sett.setWifiItemEnabled(false);
					}
					else
					{
						sett.setWifiItemEnabled(false);
					}
					
					// Enabled or disabled volume setting base on device volume feature
					if (WAApplication.instance.selectedDevice != null)
					{
						int supportInputs = WAApplication.instance.selectedDevice.status.streams;
						int firmwareFeatures = WAApplication.instance.selectedDevice.status.plmSupport;
						int deviceFunctions = WAApplication.instance.selectedDevice.status.capability;
						int deviceFunctions2 = WAApplication.instance.selectedDevice.status.cap1;
						
						// The mask is built from capability, plmSupport and streams, in that
						// order.
						SupportMask sm = new SupportMask(deviceFunctions, firmwareFeatures, supportInputs);
						
						// Device flag 21 turns the volume item on and flag 22 the standby item.
						if (InputBits.isDeviceFlagSetAlt(sm, 21))
						{
							sett.setVolumeItemEnabled(true);
						}
						else
						{
							sett.setVolumeItemEnabled(false);
						}
						
						
						if (InputBits.isDeviceFlagSetAlt(sm, 22))
						{
							sett.setStandbyItemEnabled(true);
						}
						else
						{
							sett.setStandbyItemEnabled(false);
						}
					}
					
					// Slaves open AboutDeviceActivity instead of showing the menu; the menu above
					// is still prepared.
					if(item.role.equals("slave"))
					{
						context.startActivity(new Intent(context, AboutDeviceActivity.class));
					}
					else
					{
						sett.onShowMenu(holder.rootLayout);
					}
				}
			});
		}
		
		if (holder.updateBadge != null)
		{
			holder.updateBadge.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					final DeviceItem tDevice = UpnpDeviceManager.getInstance().getDevice(item.uuid);
					
					if (isDeviceBusy(tDevice))
						return;
					
					canReorder(tDevice);
				}
			});
		}
		
		// Row taps select a device only when AppConfig.enableRowClick is set, and with the same
		// checks as the cover tap.
		if (AppConfig.enableRowClick)
		{
			if (holder.rootLayout != null)
			{
				holder.rootLayout.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						final DeviceItem tDevice = UpnpDeviceManager.getInstance().getDevice(item.uuid);
						
						if (tDevice != null)
						{
							if (tDevice.enabled)
							{
								return;
							}
							
							boolean isBusy = isDeviceBusy(tDevice);
							if (isBusy)
							{
								return;
							}
							
							selectDevice(tDevice, true, true);
						}
					}
				});
			}
		}
		
		if (holder.actionButton != null)
		{
			final Button actionBtn = holder.actionButton;
			final int pos = position;
			holder.actionButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The button is disabled for 500 ms so repeated taps do not open the selection
					// list twice.
					actionBtn.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							actionBtn.setEnabled(true);
						}
					}, 500);					
					showEasyLinkMenu(actionBtn, item, pos);
				}
			});	
		}
		
		if (holder.playStateIcon != null)
		{
			// play status
			holder.playStateIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Sets the device's state to the status togglePlayback returns and redraws the
					// icon at once, without waiting for the device to report back.
					WAApplication.instance.selectedDevice = item;
					final DeviceState ds = item.deviceState;
					ds.setPlayStatus(togglePlayback(item));
					updatePlayIcon(holder, ds);
					
				}
				
			});								
		}
	}
	
	
	/**
	 * Update speaker play icons
	 * 
	 * @param holder view holder
     * @param ds device state
	 */
	private void updatePlayIcon(ViewHolder holder, DeviceState ds)
	{
		// Only "PLAYING" gets the play drawable; every other status, and a null state, gets the
		// pause drawable.
		if (null == holder.playStateIcon)
		{
			 return;
		}
		
		if (null == ds)
		{
			holder.playStateIcon.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
			return;
		}
		
		final String status = ds.getPlayStatus();
		
		if(status.equals("STOPPED"))
		{
			holder.playStateIcon.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
		else if(status.equals("PLAYING"))
		{
			holder.playStateIcon.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}
		else if(status.equals("PAUSED_PLAYBACK"))
		{
			holder.playStateIcon.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
		else
		{
			holder.playStateIcon.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
	
	private void requestReloadData()
    {
    	// Sends the reload broadcast at most once every 8000 ms across all instances, since
    	// lastReloadTime is static. With the last reload at t = 0, a call at t = 5000 is skipped
    	// and one at t = 9000 sends and resets the time.
    	long now = System.currentTimeMillis();
    	if (now - lastReloadTime > 8000)
    	{
    		Intent intent = new Intent("right reload data");
        	WAApplication.instance.sendBroadcast(intent);
        	lastReloadTime = System.currentTimeMillis();
    	}
		
		
	}


	public void setImageLoader(AlbumArtLoader imageLoader)
	{
		// Must be set before any cover load, because loadCoverArt calls imageLoader without a null
		// check.
		this.imageLoader = imageLoader;
	}
	
	public void setItems(List<DeviceItem> items)
	{
		// Copies into the existing list, so references obtained from getItems stay valid; null
		// just clears the list.
		this.items.clear();
		if (items != null)
		{
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Launch device control page
	 * 
	 * @param plm device item 
	 * @param openPlayer show the music page when the device is playing
	 * @param openHome show the home page when the device is not playing
	 */
	public void selectDevice(DeviceItem plm, boolean openPlayer, boolean openHome)
	{
		// Assumes the adapter's context is the MusicContentPagersActivity that owns the pages.
		MusicContentPagersActivity navigator = (MusicContentPagersActivity) context;

		DlnaPlayerController plc = PingThreadRegistry.getInstance().get(plm.uuid);
		
		// A device without a registered ping controller cannot be selected; nothing changes in
		// that case.
		if (null == plc)
		{
			return;
		}
		
		WAApplication.instance.setPlayerController(plc);
		
		WAApplication app = WAApplication.instance;
		app.currentDevice = plm;
		// versionNameCache holds the selected uuid; updateSelectedBorder compares it with each row
		// to draw the highlight.
		app.versionNameCache = plm.uuid;
		
		MenuModel.getInstance().setCurrentKey(plm.uuid);
		
	    if (null != WAApplication.instance.currentDevice)
	    {
	    	DeviceState ds = WAApplication.instance.currentDevice.deviceState;
	    	if (null != ds)
	    	{
	    		// A playing device opens the music page when openPlayer is set; a device that is
	    		// not playing opens the content navigator and home page when openHome is set.
	    		// Either way the refresh sequence is scheduled.
	    		if (ds.isPlaying())
		    	{
	    			if (openPlayer)
	    			{
	    				navigator.showMusicPage(true);
	    			}
		    	}
	    		else if (openHome)
	    		{
    				navigator.showContentNavigator(true);
    				navigator.showHomePage(true);	
	    		}
	    		
	    		scheduleRefresh(plm);
	    	}
	    }
	}
    
    //
    // Builds the EasyLink device selection list
    //
    private void showEasyLinkMenu(Button anchorBtn, DeviceItem pDevice, int position)
    {
		List<DeviceItem> devices = UpnpDeviceManager.getInstance().getAllDevices();
		
		// items includes the three placeholders, so this branch runs whenever items has two or
		// more entries.
		if (items != null && items.size() != 0 && items.size() != 1)
		{
			List<DeviceSelection> selections = new ArrayList<DeviceSelection>();
			
			// The first entry is the device itself, selected and not changeable; its slaves from
			// DeviceStore follow as selected.
			DeviceSelection rootSelection = new DeviceSelection();
			rootSelection.setSelected(true);
			rootSelection.setEnabled(false);
			rootSelection.setDevice(pDevice);
			rootSelection.setName(pDevice.uuid);
			selections.add(rootSelection);
			
			List<DeviceItem> slaves = DeviceStore.getInstance().getSlavesOf(pDevice.uuid);
			for (int i = 0; i < slaves.size(); i++)
			{
				DeviceItem slave = slaves.get(i);
				DeviceSelection selection = new DeviceSelection();
				selection.setName(slave.uuid);
				selection.setSelected(true);
				selection.setDevice(slave);
				selections.add(selection);
			}
			
			// Then every other device that has no slaves of its own is added unselected; devices
			// that head a group are left out.
			for (int i = 0; i < devices.size(); i++)
			{
				DeviceItem d = devices.get(i);
				
				// pass self
				if (!d.uuid.equals(pDevice.uuid))
				{
					// pass speaker in group
					List<DeviceItem> stmp = DeviceStore.getInstance().getSlavesOf(d.uuid);
					
					if (stmp == null || stmp.isEmpty())
					{
						DeviceSelection selection = new DeviceSelection();
						selection.setName(d.uuid);
						selection.setSelected(false);
						selection.setDevice(d);
						selections.add(selection);
					}
				}
			}
			
			List<DeviceSelection> selections2 = new ArrayList<DeviceSelection>();
			
			for (int i = 0; i < selections.size(); i++)
			{
				DeviceSelection selection2 = new DeviceSelection();
				// Each selection is copied into a second list with DeviceSelection.copyFrom.
				DeviceSelection.copyFrom(selection2, selections.get(i));
				selections2.add(selection2);
			}
		}
    }
    
    /**
     * Hover info display update
     * 
     * @param holder view holder
     * @param ds device state
     */
    private void updateHoverInfo(ViewHolder holder, DeviceState ds)
	{
    	// The title and artist are updated only for layouts that have a songTitle view; volume,
    	// channel, play and source icons are handled below for any layout that has them.
    	Logger2.logInfo("M23", "in   updateHoverViewInfo");
		
		if(holder.songTitle != null)
		{
			String trackSource = ds.getTrackSource();
			
			if (holder.singerText != null)
			{
				holder.singerText.setText("");
			}
			
			// Fixed input sources, matched ignoring case, show a label instead of track info.
			// Line-in and Bluetooth also request a data reload, limited by requestReloadData's
			// 8-second gap.
			if(trackSource.equalsIgnoreCase("LINE-IN"))
			{
				if (holder.songTitle != null) holder.songTitle.setText(R.string.plm_support_switch_linein);
				requestReloadData();
			}			
			else if(trackSource.equalsIgnoreCase("OPTICAL"))
			{
				if (holder.songTitle != null) holder.songTitle.setText(R.string.plm_support_optical);
			}		
			else if(trackSource.equalsIgnoreCase("BLUETOOTH"))
			{
				if (holder.songTitle != null) holder.songTitle.setText(R.string.plm_support_bt);
				requestReloadData();
			}		
			else if(trackSource.equalsIgnoreCase("EXTERNAL_USB"))
			{
				if (holder.songTitle != null) holder.songTitle.setText(R.string.plm_support_ext_usb);
			}
			else
			{
				holder.songTitle.setText(ds.albumInfo.title);	
				
				String coverUri = ds.getCoverUrl();
				String singerText = ds.albumInfo.artist;		
	    	    // When the check on coverUri passes and the locale is Chinese mainland, the artist
	    	    // line shows R.string.title_tune instead of the album artist.
	    	    if (org.teleal.cling.e.b.a.d.b_2.e(coverUri) && LocaleChecks.isChineseMainland()){
	    	    	singerText =  context.getString(R.string.title_tune);
	    	    } 
				if (holder.singerText != null)
				{
					holder.singerText.setText(singerText);
				}
				
				// if nothing play
				if (ds.albumInfo.title.trim().length() == 0 && singerText.trim().length() == 0)
				{
					holder.songTitle.setText(emptyText);
					holder.singerText.setText("");
					holder.albumCover.setImageResource(R.drawable.global_images);
				}
			}
		}
		Logger2.logInfo("M23", "in   updateHoverViewInfo------1");
		if (holder.volumeSeeker != null)
		{
			int vol = ds.getVolume();
			
			Logger2.logInfo("M23", "SET VOLUME updateHoverViewInfo");
			holder.volumeSeeker.setProgress(vol);
			
			// A volume above 0 shows the volume-on drawable and 0 shows the volume-off one, if
			// those drawables have been set.
			if (vol > 0)
			{
				if (volumeOnIcon != null)
				{
					holder.volumeIcon.setImageDrawable(volumeOnIcon);
				}
			}
			else
			{
				if (volumeOffIcon != null)
				{
					holder.volumeIcon.setImageDrawable(volumeOffIcon);
				}
			}
		}
		
		if (holder.channelBar != null)
		{
			updateChannelIcon(holder, ds);
		}
		
		if (holder.playStateIcon != null)
		{
			updatePlayIcon(holder, ds);
		}
		
		updateSourceIcon(holder, ds);
	}
    
    
    private void updateRowStyle(ViewHolder holder, DeviceItem item, DeviceItem nextItem, int position)
	{
    	holder.uuid = item.uuid;
    	
		if (holder.rootLayout != null)
		{
			//master device
			if (item.role.equals("master"))
			{
				// A master's background goes on the first child of the row, not on the row itself.
				holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
				
				// Show / Hide the loading animation layout
				ViewGroup rl_loading = (ViewGroup) holder.rootLayout.findViewById(R.id.rl_loading);
				if(rl_loading != null){
					rl_loading.setBackgroundResource(0);
					ImageView iv_loading = (ImageView) rl_loading.findViewById(R.id.iv_loading);
					AnimationDrawable loadingAnim = (AnimationDrawable)iv_loading.getBackground();
					// The loading overlay is shown and animated while item.enabled is set, and
					// hidden and stopped otherwise. The row click and cover click ignore such
					// devices.
					if(item.enabled)
					{					
						rl_loading.setVisibility(View.VISIBLE);
						if(loadingAnim != null && !loadingAnim.isRunning()){
							loadingAnim.start();
						}						
					}
					else
					{
						rl_loading.setVisibility(View.GONE);
						if(loadingAnim != null && loadingAnim.isRunning()){
							loadingAnim.stop();
						}						
					}					
				}
			}
			else if (item.role.equals("slave"))
			{
				// In group mode a slave followed by another slave gets the start background; the
				// last slave of a group, or one followed by a non-slave or by nothing, gets the
				// end background.
				if(WAApplication.instance.groupMode)
				{
					if(nextItem != null)
					{
						if(nextItem.role.equals("slave"))
							holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
						else if(nextItem.role.equals("master"))
							holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
						else
							holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
					}
					else
						holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
						
					holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
				}
				else
				{
					// Outside group mode a masked slave is drawn like a master. An unmasked one
					// depends on the next row's maskStatus; any value other than "mask" or
					// "unmask" leaves the recycled row's previous background.
					if(item.maskStatus.equals("mask"))
					{
						holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_master_bg);
					}
					else
					{
						if(nextItem != null)
						{
							if(nextItem.maskStatus.equals("mask"))
							{
								holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
							}
							else if(nextItem.maskStatus.equals("unmask"))
							{
								holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_startbg);
							}							
						}
						else
							holder.rootLayout.setBackgroundResource(R.drawable.ic_sortview_slave_endbg);
					}
				}
			}
			else if (item.role.equals("unkown"))
			{
				holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
			}
			else if (item.role.equals("end release"))
			{
				holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_unknown_bg);
			}
		}
		
		if (holder.titleText != null)
		{
			String devName = item.name;
			// A blank name falls back to ssidName. A non-slave with a non-empty alias in
			// masterUuidNames shows the alias instead of its name.
			if (devName.trim().length() == 0)
			{
				devName = item.ssidName;
				holder.titleText.setText(devName);
			}
			else
			{
				if (!item.role.equals("slave"))
				{
					String newName = DashboardFragment.masterUuidNames.get(item.uuid);
					if (TextUtils.isEmpty(newName))
					{
						holder.titleText.setText(item.name);
					}
					else
					{
						holder.titleText.setText(newName);
					}
				}
				else
				{
					holder.titleText.setText(devName);
				}
			}
		}
		
		// isLastPage is passed as true, so master and masked-slave rows always load their cover
		// here.
		bindDeviceInfo(holder, item, position, true);
	}
    
    private void resetRowViews(ViewHolder holder)
    {
    	
    }
    
    private void refreshRowState(ViewHolder holder)
    {
    	// Called on every getView before the per-type binding.
    	resetRowViews(holder);
    }
    
    /**
     * toggle play mode
     * @param dev device item
     * @return the new play status
     */
    private String togglePlayback(DeviceItem dev)
    {
    	// A null device, a blank status or a missing controller returns "PAUSED_PLAYBACK" without
    	// sending any command.
    	if (null == dev)
    	{
    		return "PAUSED_PLAYBACK";
    	}
    	
    	String status = dev.deviceState.getPlayStatus();
    	
    	if (StringUtils.isBlank(status))
    	{
    		return "PAUSED_PLAYBACK";
    	}
    	
    	DlnaPlayerController controller = PingThreadRegistry.getInstance().get(dev.uuid);
    	
    	if (null == controller)
    	{
    		return "PAUSED_PLAYBACK";
    	}
    	
		// From STOPPED or PAUSED_PLAYBACK it calls refreshQueue and reports PLAYING; from PLAYING
		// it calls refreshPlayback and reports PAUSED_PLAYBACK. Any other status is returned
		// unchanged with no command.
		if (status.equals("STOPPED"))
		{
			controller.refreshQueue();
			return "PLAYING";
		}
		else if(status.equals("PLAYING"))
		{
			controller.refreshPlayback();
			return "PAUSED_PLAYBACK";
		}
		else if(status.equals("PAUSED_PLAYBACK"))
		{
			controller.refreshQueue();
			return "PLAYING";
		}
		else
		{
			return status;
		}
    }
    
    public void bindDeviceInfo(ViewHolder holder, DeviceItem item, int rowIndex, boolean isLastPage)
    {
    	Logger2.logInfo("M23", "in   updateHoverViewInfos");
		
		// In group mode every row uses its own state. The cover is reloaded only when the title
		// differs from the one cached in AppConfig.masterNameCache under the row's uuid. With "A"
		// cached, another bind with "A" skips the load, while "B" updates the cache and reloads.
		// An empty uuid or title always reloads.
		if (WAApplication.instance.groupMode)
		{
			updateHoverInfo(holder, item.deviceState);
			
			boolean needRefresh = true;
			
			if (!TextUtils.isEmpty(item.uuid))
			{
				if (item.deviceState != null && item.deviceState.albumInfo != null && !TextUtils.isEmpty(item.deviceState.albumInfo.title))
				{
					// reload the cover only when the cached title changed
					if (AppConfig.masterNameCache.containsKey(item.uuid))
					{
						String oldValue = AppConfig.masterNameCache.get(item.uuid);
						String newValue = item.deviceState.albumInfo.title;
						if (!oldValue.equals(newValue))
						{
							AppConfig.masterNameCache.put(item.uuid, item.deviceState.albumInfo.title);
						}
						else
						{
							needRefresh = false;
						}
					}
					else
					{
						AppConfig.masterNameCache.put(item.uuid, item.deviceState.albumInfo.title);
					}
					
				}
			}
			
			if(needRefresh)
			loadCoverArt(holder, item, item.deviceState, rowIndex, true);
		}
		else
		{
			// Outside group mode, masters and masked slaves show their own state and cover.
			// Unmasked slaves show the state of their DeviceStore copy and load no cover.
			if (item.role.equals("master"))
			{
				updateHoverInfo(holder, item.deviceState);
				
				loadCoverArt(holder, item, item.deviceState, rowIndex, isLastPage);
			}
			else if (item.role.equals("slave"))
			{
				if (item.maskStatus.equals("mask"))
				{
					updateHoverInfo(holder, item.deviceState);
					
					loadCoverArt(holder, item, item.deviceState, rowIndex, isLastPage);
				}
				else
				{
					DeviceItem dev = DeviceStore.getInstance().getDevice(item.uuid);
					
					if (null != dev)
					{
						updateHoverInfo(holder, dev.deviceState);
					}
				}
			}
		}
		
		if (holder.updateBadge != null)
		{
			// A backup status shows the error badge. Otherwise the update badge is visible only
			// when getFirmwareVersion() is exactly 1.
			if (item.status.isBackup())
			{
				holder.updateBadge.setImageResource(R.drawable.icon_build_backup_error);
				holder.updateBadge.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.updateBadge.setImageResource(R.drawable.icon_dev_update_new);
				
				if (item.deviceState.getFirmwareVersion() == 1)
					holder.updateBadge.setVisibility(View.VISIBLE);
				else
					holder.updateBadge.setVisibility(View.GONE);
			}
		}
		
		if (holder.batteryIcon != null && holder.percentText != null)
		{
			// A level of 0 or below hides both the icon and the percentage text.
			if (item.deviceState.getBatteryLevel() <= 0)
			{
				holder.batteryIcon.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
			}
			else
			{
				holder.batteryIcon.setVisibility(View.VISIBLE);
				holder.percentText.setVisibility(View.VISIBLE);
				holder.percentText.setText(item.deviceState.getBatteryLevel() + "%"); 
				holder.batteryIcon.measure(0, 0);    
				holder.batteryIcon.setScaleType(ImageView.ScaleType.CENTER);   
				Bitmap b = renderBatteryBitmap(item);
				
				holder.batteryIcon.setImageBitmap(b);
				
			}
			
		}
    }
    
    private void updateHoverForRow(ViewHolder holder, DeviceItem item, int rowIndex)
    {
    	// Loads the cover for every row in group mode; outside it only masters and masked slaves
    	// get one.
    	if(WAApplication.instance.groupMode)
    	{
    		loadCoverArt(holder, item, item.deviceState, rowIndex, true);
		}
		else if(item.role.equals("master"))
		{
			loadCoverArt(holder, item, item.deviceState, rowIndex, true);
		}
		else if (item.role.equals("slave"))
		{
			if(item.maskStatus.equals("mask"))
			{	
				loadCoverArt(holder, item, item.deviceState, rowIndex, true);
			}
		}
    }
    
    private void bindSlaveRow(ViewHolder holder, DeviceItem item, DeviceItem nextItem, int position)
	{
    	// Slave-layout counterpart of updateRowStyle. It uses the "_an" backgrounds on the row's
    	// first child, and for a masked slave it puts the master background on the first
    	// grandchild.
    	holder.uuid = item.uuid;
		if (holder.rootLayout != null && item.role.equals("slave"))
		{			
			if(WAApplication.instance.groupMode)
			{
				if(nextItem != null)
				{
					if(nextItem.role.equals("slave"))
						holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);
					else if(nextItem.role.equals("master"))
						holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
					else
						holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
				}
				else
					holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
					
				holder.infoBox.setBackgroundResource(R.drawable.ic_sortview_slave_bg);
			}
			else
			{
				if(item.maskStatus.equals("mask"))
				{
					ViewGroup viewGroup = ((ViewGroup)holder.rootLayout.getChildAt(0));
					
					View vMasterInfoLayout =viewGroup.getChildAt(0);
					
					vMasterInfoLayout.setBackgroundResource(R.drawable.ic_sortview_master_bg);
				}
				else
				{
					if(nextItem != null)
					{
						if(nextItem.maskStatus.equals("mask"))
							holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
						else if(nextItem.maskStatus.equals("unmask"))
							holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_startbg_an);	
					}					
					else
						holder.rootLayout.getChildAt(0).setBackgroundResource(R.drawable.ic_sortview_slave_endbg_an);
				}
			}
		}
		
		if (holder.titleText != null)
		{
			String devName = item.name;
			if (devName.trim().length() == 0)
			{
				holder.titleText.setText(item.ssidName);
			}
			else
			{
				if (!item.role.equals("slave"))
				{
					String newName = DashboardFragment.masterUuidNames.get(item.uuid);
					if (TextUtils.isEmpty(newName))
					{
						holder.titleText.setText(item.name);
					}
					else
					{
						holder.titleText.setText(newName);
					}
				}
				else
				{
					holder.titleText.setText(devName);
				}
			}
		}
		
		// Finishes with the same device-info binding as the other row types.
		bindDeviceInfo(holder, item, position, true);
	}
    
    private synchronized void loadCoverArt(
    		final ViewHolder holder,
    		final DeviceItem item,
    		final DeviceState state,
    		final int rowIndex,
    		final boolean doLoad)
	{
    	// Returns without loading when doLoad is false, the item is null, the row is a
    	// placeholder, or the layout has no albumCover view.
    	if (!doLoad) return;
    	
    	if (item == null) return;
    	
    	if (null != item && null != item.uuid)
    	{
	    	if (item.uuid.equals("end release remain uuid")
					|| item.uuid.equals("end release first uuid")
					)
			{
				return;
			}
    	}
    	
    	if (null == holder.albumCover)
		{
			return;
		}
		
		// first set to default
		if (state.albumInfo.albumArtUri == null
				|| state.albumInfo.albumArtUri.length() <= 0
				|| state.albumInfo.albumArtUri.equals("un_known")
				|| state.albumInfo.albumArtUri.equals("unknown"))
		{
			// Resets the cover to the default before loading when the URI is null, empty,
			// "un_known" or "unknown", so a recycled row does not show the previous device's art.
			holder.albumCover.setImageResource(R.drawable.global_images);
		}
		
		// The callbacks move every view change onto the UI thread with runOnUiThread.
		imageLoader.load(state.albumInfo, holder.albumCover, R.drawable.global_images, new AlbumArtLoader.LoadCallback() {
			
			@Override
			public void onLoaded(ImageView imageView, final Bitmap bitmap) {
				DeviceItem plc = WAApplication.instance.currentDevice;
				// A loaded bitmap is applied only while the app has a current device.
				boolean showOld = item != null && plc != null;
				
				if (null != bitmap && showOld)
				{
					final Activity activity = (Activity)context;
					if (null != activity)
					{
						activity.runOnUiThread(new Runnable() {
				            public void run()
				            {
				            	holder.albumCover.setImageBitmap(bitmap);
				            }
						});
					}
				}
			}
			
			@Override
			public void onFillDefault(ImageView imageView, final int defImage) {
				// Does nothing without a current device or when either uuid is empty.
				Logger2.logError("MUZO-UI", "loadMasterImageSyn onFillDefault");
				
				DeviceItem currentDevice = WAApplication.instance.currentDevice;
				
				if (currentDevice == null)
				{
					return;
				}
				
				if (TextUtils.isEmpty(currentDevice.uuid))
				{
					return;
				}
				
				if (TextUtils.isEmpty(item.uuid))
				{
					return;
				}
				
				// For rows other than the current device, it tries the loader's bitmap for the
				// album and shows it, or shows the default image if there is none.
				if (!WAApplication.instance.currentDevice.uuid.equals(item.uuid))
				{
					final Bitmap bitmap = AlbumArtLoader.loadBitmap(state.albumInfo);
					
					final boolean hasImg = (bitmap != null);
					
					if (hasImg)
					{ 
						((Activity)context).runOnUiThread(new Runnable()
						{
				            public void run()
				            {
				            	holder.albumCover.setImageBitmap(bitmap);
				            }
						});
					}
					else
					{
						((Activity)context).runOnUiThread(new Runnable()
						{
				            public void run()
				            {
				            	holder.albumCover.setImageResource(defImage);
				            }
						});
					}
				}
				else
				{
					// For the current device's row, it shows the album bitmap if one exists, or
					// else decodes the default image. The bitmap is then blurred and a
					// CoverUpdateTask is posted to the handler.
					Bitmap bitmap = AlbumArtLoader.loadBitmap(state.albumInfo);
					
					boolean hasImg = (bitmap != null);
					
					if (bitmap != null)
					{
						final Bitmap bitmap2 = bitmap;
						((Activity)context).runOnUiThread(new Runnable()
						{
				            public void run()
				            {
				            	holder.albumCover.setImageBitmap(bitmap2);
				            }
						});
					}
					else
					{
						bitmap = BitmapFactory.decodeResource(context.getResources(), getDefaultImage());
						hasImg = false;
						
					}
					
					// Returns null when the bitmap is null or blurring fails; CoverUpdateTask then
					// hides the foreground box.
					bitmap = blurCover(holder, bitmap);
					
					CoverUpdateTask ut = new CoverUpdateTask(holder, defImage, bitmap, context, hasImg);
					
					handler.post(ut);
				}
			}
		});
	}
    
    /**
     * Posted through the static handler to finish a cover update for the current device's row.
     */
    private static class CoverUpdateTask implements Runnable
	{
		ViewHolder holder;
    	int defaultResId;
    	
    	Bitmap bitmap = null;
		private boolean hasCover = false;
		
		public CoverUpdateTask(
				ViewHolder holder, int defaultResId, Bitmap bitmap, Context context, boolean hasCover)
		{
			this.holder = holder;
			this.defaultResId = defaultResId;
			this.bitmap = bitmap;
			this.hasCover = hasCover;
		}
		
		public void run()
		{	
			// Without a cover the album view gets the loader's default image, replacing
			// global_images.
			int defaultImg = R.drawable.global_images;
			
			if (!hasCover)
			{
				defaultImg = defaultResId;
				holder.albumCover.setImageResource(defaultImg);
			}
			
			try
			{
				// A null blurred bitmap hides the foreground box, and so does any exception while
				// checking it.
				if (null == this.bitmap)
				{
					holder.foregroundBox.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				holder.foregroundBox.setVisibility(View.GONE);
			}
		}	
	}
    
    private boolean canReorder(DeviceItem dev)
    {
    	return false;
    }
    
    public boolean isDeviceBusy(DeviceItem dev)
    {
    	// Reports every device as not busy, so the busy checks in the click handlers never stop a
    	// selection.
    	return false;
    }

    /**
     * Set speaker is the current playing
     * 		
     * @param holder
     * @param item
     */
    private void updateSelectedBorder(ViewHolder holder, DeviceItem item,DeviceItem nextItem)
    {
    	int foreResId = R.drawable.global_012_varo;
    	int defaultId = 0;
    	
    	// Only the master layout binds foregroundBox, so slave rows return here without touching
    	// the border.
    	if(item == null) return;
        if(holder.foregroundBox == null) return;
        
    	// Holds the uuid last chosen in selectDevice.
    	String selected = WAApplication.instance.versionNameCache;
    	
    	if (selected != null)
    	{
			// Only the row whose uuid equals versionNameCache gets the border on rootLayout child 1 and
			// shows albumBgBox. Every other row is reset, which recycled views need. With no
			// current uuid, all rows are reset.
			if (selected.equals(item.uuid))
			{
		    	// clear blur effect
		    	holder.foregroundBox.setVisibility(View.GONE);
				holder.rootLayout.getChildAt(1).setBackgroundResource(foreResId);
				holder.albumBgBox.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.rootLayout.getChildAt(1).setBackgroundResource(defaultId);
				holder.foregroundBox.setVisibility(View.GONE);
				holder.albumBgBox.setVisibility(View.GONE);
			}
    	}
    	else
		{
			holder.rootLayout.getChildAt(1).setBackgroundResource(defaultId);
			holder.foregroundBox.setVisibility(View.GONE);
			holder.albumBgBox.setVisibility(View.GONE);
		}
    }
    
    
    /**
     * Crop and blur the album art for the background box
     * 
     * @param holder view holder
     * @param src source image
     * @return blurred image, or null
     */
    private Bitmap blurCover(ViewHolder holder, Bitmap src)
	{
		// A null source gives null without touching the views.
		if (null == src)
		{
			return null;
		}
		
		Bitmap bitmapBlured = null;
		
		ImageView av = holder.albumBgBox;
		
		if (null != av)
		{
			try
			{
		        // The target size comes from the background box's measured size, then its laid-out
		        // size, then the source size, for a view that has not been measured yet.
		        int w = av.getMeasuredWidth();  
		        int h = av.getMeasuredHeight();  
		          
		        if (w == 0)
		        {
		        	w = av.getWidth();
		        }
		        
		        if (h == 0)
		        {
		        	h = av.getHeight();
		        }
		        
		        if (w == 0)
		        {
		        	w = src.getWidth();
		        }
		        
		        if (h == 0)
		        {
		        	h = src.getHeight();
		        }
		          
		        Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true);
		        
		        // Keeps the central 5/8 of the scaled image. For 200 × 200 it crops from (37, 37)
		        // with size 125 × 125, since 600/16 rounds down to 37 and 200 × 5/8 is 125.
		        bitmap = Bitmap.createBitmap(bitmap, (w * 3 / 16), (h * 3 / 16), (w * 5 / 8), (h * 5 / 8));
		          
		        // Blurs twice with radius 12. Any Throwable here leaves the result null.
		        bitmapBlured = BlurUtils.blur(bitmap, 12, false);
		    	  
		        bitmapBlured = BlurUtils.blur(bitmapBlured, 12, false);
			}
			catch (Throwable e)
			{
				
			}
		}
		
		return bitmapBlured;
	}
    
    /**
     * Reads the play status and track source; no source icon is shown
     * 
     * @param holder view holder
     * @param ds device state
     */
    @SuppressLint("NewApi")
	private void updateSourceIcon(ViewHolder holder, DeviceState ds)
	{
		// Both values are dereferenced, so the state must carry a non-null play status and track
		// source.
		final String status = ds.getPlayStatus();
		final String trackSource = ds.getTrackSource();

		if(status.equals("PLAYING"))
		{
			if(trackSource.equalsIgnoreCase("LINE-IN"))
			{
				
			}
		}
		
		if(trackSource.equalsIgnoreCase("LINE-IN"))
		{
			
		}
		
		ImageView beatIcon = holder.beatIcon;
	}

	private void seekVolume(final DeviceItem dev, int progress)
	{
		// The uuid picks the player controller for masters and for slaves outside group mode.
		final String uuid = dev.uuid;
		
		if(dev != null)
		{		
	    	final int vol = progress;
			Logger2.logVerbose("slaveVolume", "seekvol entry:"+dev);
			
			// A master's volume is stored locally and sent only if its ping controller exists.
			if(dev.role.equals("master"))
			{
				DlnaPlayerController plc = PingThreadRegistry.getInstance().get(uuid);
				if(null != plc)
				{
					dev.deviceState.setVolume(vol);
					plc.setVolume(vol);
				}
			}
			else if(dev.role.equals("slave"))
			{
				// In group mode a slave's volume is posted to the handler and sent through its
				// master, found by router. Outside group mode it goes through the slave's own
				// controller.
				if(WAApplication.instance.groupMode)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							DeviceItem tDevice = dev;
							DeviceItem masterDevice = UpnpDeviceManager.getInstance().getDevice(tDevice.router);
							Logger2.logVerbose("slaveVolume", "masterDev="+masterDevice);
							if(null != masterDevice)
							{
								tDevice.deviceState.setVolume(vol);
								DeviceNameApi.ungroupWithIndex(masterDevice, dev, vol);
								
							}
						}
					});
				}
				else
				{
					DlnaPlayerController plc = PingThreadRegistry.getInstance().get(uuid);
					if(null != plc)
					{
						dev.deviceState.setVolume(vol);
						plc.setVolume(vol);
					}							
				}
				
				// The slave's DeviceStore copy gets the new volume directly, in either mode.
				DeviceItem device2 = DeviceStore.getInstance().getDevice(dev.uuid);
				if(device2 != null)
				{
					device2.deviceState.setVolume(vol);
				}

			}
			
			// Broadcast on every call, even when no controller or master took the command.
			WAApplication.instance.sendBroadcast(new Intent("volume update "));
		}
	}

	
	/**
	 * One holder per inflated row, stored as its tag. Fields for views a layout lacks stay null,
	 * so the binding code checks most of them before use.
	 */
	public final class ViewHolder
	{		
		/** Play icon */
		public ImageView playStateIcon;
		
		/** relative layout */
		public RelativeLayout rootLayout;
		
		/** informationbox */
		public RelativeLayout infoBox;
		
		/** speaker name text */
		public TextView titleText;
		
		/** beat icon */
		public ImageView beatIcon;
		
		/** speaker channel icon */
		public ImageView channelBar;
		
		/** speaker volume icon */
		public ImageView volumeIcon;
		
		/** speaker volume bar */
		public SeekBar volumeSeeker;
		
		/** album art */
		public ImageView albumCover;
		
		/** Singer text */
		public TextView singerText;
		
		/** music name text */
		public TextView songTitle;
		
		/** Slide menu layout */
		public SwipeLayout swipeLayout;
		
		/** action button */
		public Button actionButton;
		
		/** menu for slide menu */
		public TextView menuDeviceText;
		
		/** speaker update icon */
		public ImageView updateBadge;
		
		/** background box of the selected speaker */
		public RoundImageView albumBgBox;
		
		/** foreground box over the album art */
		public View foregroundBox;
		
		/**
		 * Uuid of the item last bound to this row.
		 */
		public String uuid;
		
		/**
		 * Battery icon, bound only in the master layout and filled by renderBatteryBitmap.
		 */
		public ImageView batteryIcon;
		
		/**
		 * Battery percentage text, bound only in the master layout; hidden together with the icon
		 * at level 0 or below.
		 */
		public TextView percentText;
		
	}
}
