/*
 * Shows a full-width song options popup whose list has a fixed header row with an icon and title,
 * option rows from a SongOptionAdapter, and a cancel footer row. The constructor inflates the
 * layout and builds the list in initViews, then wires the click handler onto that list. One item
 * click handler splits the clicks. A footer click calls the cancel callback and dismisses the
 * popup. An option click is shifted by one to skip the header before it reaches the option
 * callback.
 */
package com.h.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velraria.adapter.SongOptionAdapter;
import com.player.common.media.albumart.AlbumArtLoader;
import com.data.model.SettingOption;
import com.galsaza.Harman.R;

import java.util.List;

public class SongOptionsPopup extends PopupWindow{
	private Context context = null;
	private View contentView = null;
	private ImageView iconView = null;
	private TextView titleView = null;
	private ListView optionList = null;
	private View footerView = null;
	private Bitmap iconBitmap = null;
	int defaultIconRes;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the popup; any message refreshes the header icon from iconBitmap, falling back to
	 * defaultIconRes when no bitmap is set.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (iconBitmap != null) {
				Log.i("APP-UI","iamge != null");
				iconView.setImageBitmap(iconBitmap);
			}
			else {
				Log.i("APP-UI","iamge == null");
				iconView.setImageResource(defaultIconRes);
			}
		}
		
	};
	
	public SongOptionsPopup(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);
		setContentView(contentView);
		// initViews must run before setupListeners, because the click listener is attached to the
		// list that initViews looks up.
		initViews();
		setupListeners();
		new AlbumArtLoader();
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(false);
		setFocusable(true);
		// Nearly opaque black background (alpha 0xfa) behind the whole popup.
		setBackgroundDrawable(new ColorDrawable(0xfa000000));
		setAnimationStyle(R.style.dlg_favorite_anim_style);
	}

	public interface OnOptionClickListener{
		public void onOptionClick(int position, List<SettingOption> options);
	}
	
	public interface OnCancelListener{
		public void onCancel();
	}
	
	/**
	 * Both callbacks start null and are checked before each use, so with no listener a footer
	 * click only dismisses and an option click does nothing.
	 */
	OnCancelListener cancelListener = null;
	OnOptionClickListener optionListener = null;

	private void setupListeners() {
		
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				SongOptionAdapter adapter = getOptionAdapter();
				if (adapter==null)return;
				// The footer is matched by view identity rather than position, so it works
				// whatever the number of option rows.
				if (view == footerView) {
					//取消按钮
					if (cancelListener != null) {
						cancelListener.onCancel();
					}
					
					dismiss();
					return;
				}
				// The header takes list position 0, so option rows start at 1; tapping the first
				// option gives position 1 and reports index 0 into adapter.getItems().
				if (optionListener != null && position > 0)
					optionListener.onOptionClick(position-1, adapter.getItems());
			}
		});
	}
	
	private SongOptionAdapter createAdapter()
	{
		return new SongOptionAdapter(context);
	}
	
	private SongOptionAdapter getOptionAdapter()
	{
		if (optionList==null)return null;
		// Adding a header or footer makes ListView wrap the adapter in a HeaderViewListAdapter, so
		// the SongOptionAdapter is taken from inside it; a direct cast would fail.
		if(optionList.getAdapter() instanceof HeaderViewListAdapter){
			return (SongOptionAdapter)((HeaderViewListAdapter)optionList.getAdapter()).getWrappedAdapter();	
		}
		return (SongOptionAdapter)optionList.getAdapter();
	}
	
	private void initViews() {
		
		optionList = (ListView) contentView.findViewById(R.id.vlist);
		
		View headerView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
		iconView = (ImageView) headerView.findViewById(R.id.vicon);
		titleView = (TextView) headerView.findViewById(R.id.vtitle);
		TextView nameView = (TextView) headerView.findViewById(R.id.vname);
		titleView.setTextColor(context.getResources().getColor(R.color.white));
		headerView.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
		headerView.setClickable(false);
		// Passed as not selectable, so the header row is not treated as a clickable option.
		optionList.addHeaderView(headerView,null,false);
		
		
		footerView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
		TextView cancelTextView = (TextView)footerView.findViewById(R.id.vtitle);
		cancelTextView.setText(R.string.cancel);
		cancelTextView.setEnabled(false);
		// Added with the default selectable flag so its clicks reach onItemClick.
		optionList.addFooterView(footerView);
		
		// Set after the header and footer, so the list holds the wrapping adapter that
		// getOptionAdapter unwraps.
		optionList.setAdapter(createAdapter());
	}
	
	
}
