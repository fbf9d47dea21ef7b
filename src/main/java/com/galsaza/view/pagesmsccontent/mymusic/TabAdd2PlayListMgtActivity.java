/*
 * Shows the user's playlists so that songs passed in by the caller can be added to one of them. On
 * create, the songs are read from the ADD_TO_PLAYLIST extra and an adapter is built from the DAOs,
 * with a favourites row first and one row per stored folder. The edit button opens a dialog that
 * creates a new empty folder and appends it to the list. Tapping a row adds the passed songs to
 * that folder, skipping ones already there, shows one toast for the outcome and closes the screen.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velraria.adapter.PlaylistAdapter;
import com.app.data.AlbumDao;
import com.app.data.MusicFolderDao;
import com.data.model.AlbumInfo;
import com.data.model.ListItem;
import com.data.model.ViewState;
import com.h.ui.dialog.RenameDialog;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Add song to play list
 * @ClassName: TabAdd2PlayListMgtActivity   
 *
 */
public class TabAdd2PlayListMgtActivity extends Activity {

	private Button backButton = null;
	private TextView titleView = null;
	private Button editButton = null;
	private ListView listView = null;

	private Resources resources = null;
	
	AlbumDao albumDao;
	MusicFolderDao musicFolderDao;
	RenameDialog renameDialog;
	
	List<ListItem> playLists = null;
	List<ViewState> songs = null;
	
	/**
	 * Builds the rows from the DAOs: first the favourites row, titled with the localized favourite
	 * string and counted under the fixed favourites folder key, then one row per name from
	 * getFolderNames in that order. A row whose folder holds songs gets its first song set as its
	 * type; empty folders get none. playLists is replaced, and later handlers index it by list
	 * position.
	 */
	private PlaylistAdapter buildAdapter(){
		PlaylistAdapter adapter = null;
		List<AlbumInfo> albumsInList;
		this.playLists = new ArrayList<ListItem>();
		List<String> folders = this.musicFolderDao.getFolderNames();
		
		
		String name = "@Favorite5_@_2_@_0Default";
		albumsInList = this.albumDao.getSongsByFolder(name);
		
		ListItem listItem = new ListItem(getString(R.string.title_favourite),this.albumDao.countByFolder(name));
		
		if(albumsInList!=null&&albumsInList.size()>0){
			
			listItem.setType(albumsInList.get(0));
			
			
		}
	
		
		
		this.playLists.add(listItem);
		for(String folder:folders){
			listItem = new ListItem(folder,this.albumDao.countByFolder(folder));
			albumsInList = this.albumDao.getSongsByFolder(folder);
			
			if(albumsInList!=null&&albumsInList.size()>0){
				
				listItem.setType(albumsInList.get(0));
				
				
			}

			
			
			this.playLists.add(listItem);
		}
		adapter = new PlaylistAdapter(this);
		adapter.setItems(playLists);
		return adapter;
	}

	/**
	 * Reuses the single RenameDialog with a blank alias. An empty or already existing name shows a
	 * toast and leaves the dialog open; otherwise the folder is stored, a row with count 0 is
	 * appended to playLists and the adapter is notified before the dialog closes.
	 */
	private void showCreateDialog(){
		this.renameDialog.setTitle(getString(R.string.my_music_mkdir));
		this.renameDialog.setAlias("");
		this.renameDialog.setHint(getString(R.string.my_music_mkdir_holder));
		this.renameDialog.setConfirmListener(new RenameDialog.OnConfirmListener(){
			@Override
			public void onConfirm(Dialog dialog, String value) {
				if(value.length()<=0||musicFolderDao.hasFolder(value)){
					WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, getString(R.string.my_music_existsdir));
				}else{
					musicFolderDao.addFolder(value);
					playLists.add(new ListItem(value,0));
					((PlaylistAdapter)listView.getAdapter()).notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
		this.renameDialog.show();
	}
	
	private void setBackgroundColor(){
		RelativeLayout contentGrid = (RelativeLayout)findViewById(R.id.vcontent);
		contentGrid.setBackgroundColor(resources.getColor(R.color.black));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabmusic_add2playlist);
		
		// initViews must run first because it finds the views and builds the adapter that
		// setListeners and the dialog handler use.
		initViews();
		setListeners();
		applyTheme();
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		editButton = (Button) findViewById(R.id.vedit);
		listView = (ListView) findViewById(R.id.vlist);
		
		titleView.setText(titleView.getText().toString().trim().toUpperCase());
		
		this.musicFolderDao = new MusicFolderDao();
		this.renameDialog = new RenameDialog(this);
		this.albumDao  = new AlbumDao();
		
		this.songs = (List<ViewState>)(getIntent().getSerializableExtra("ADD_TO_PLAYLIST"));		
		
		PlaylistAdapter adapter = this.buildAdapter();
		listView.setAdapter(adapter);
	}
	
	public void applyTheme(){
		setBackgroundColor();
	}

	public void setListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
			
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCreateDialog();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				addSongToPlaylist(position);
				finish();
			}});
	}

	/**
	 * Adds each passed song to the folder of the tapped row. success and failed are flags, not
	 * counts, and success wins the toast: with two songs where one is already in the folder and
	 * one is new, the "added" toast shows. A null entry ends the method at once with no toast;
	 * songs without an AlbumInfo are skipped.
	 */
	private void addSongToPlaylist(int position){
		ListAdapter adapter = this.listView.getAdapter();
		String folder = "";
		int success = 0;
		int failed = 0;
		
		if(adapter instanceof PlaylistAdapter){
			ListItem listItem = ((PlaylistAdapter) adapter).getItems().get(position);
			folder = listItem.name;
		}
		
		for(ViewState viewState:this.songs ){
			if(viewState== null){
				return;
			}
			
			AlbumInfo albumInfo = viewState.getViewType();
			
			if(albumInfo==null){
				continue;
			}
			
			// The favourites row is recognised by its localized title, as set in buildAdapter, and
			// is handled with isFavorite and the fixed favourites key instead of the row name.
			if(folder.trim().equals(getString(R.string.title_favourite).trim())){
          	
          	if(this.albumDao.isFavorite(albumInfo)){
          		failed = 1;
          	}else{
          		this.albumDao.insertAlbumSong(albumInfo, "@Favorite5_@_2_@_0Default");
          		success = 1;
          	}
          	
			}else{
          	 if(this.albumDao.existsInFolder(albumInfo, folder)){
               	failed = 1;
               }else{
            	   this.albumDao.insertAlbumSong(albumInfo, folder);
            	   success = 1;
               }
			}
			
		}
		
        if(success==1){
     	   WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, getString(R.string.my_music_addsong));
     	  }else if(failed==1){
     	   WAApplication.instance.showToast(TabAdd2PlayListMgtActivity.this, true, getString(R.string.my_music_existssong));
     	  }else{
     		   return;
     	  }
	}
}
