/*
 * Serializable holder of one view's display state. The visible and enabled flags both start false,
 * and the View and AlbumInfo type are null until set. Each getter returns whatever its setter last
 * stored.
 */
package com.data.model;

import android.view.View;

import java.io.Serializable;

public class ViewState implements Serializable {
	private boolean visible = false;
	private View view = null;
	private AlbumInfo viewType = null;
	private boolean enabled = false;
	
	public void setVisible(boolean isVisible){
		this.visible = isVisible;
	}	
	
	public boolean isVisible(){
		return this.visible;
	}
	
	public View getView(){
		return view;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
	
	public void setViewType(AlbumInfo viewType){
		this.viewType = viewType;
	}
	
	public void setEnabled(boolean isEnabled){
		this.enabled = isEnabled;
	}
	
	public AlbumInfo getViewType(){
		return this.viewType;
	}
	
	public void setView(View view){
		this.view = view;
	}
}
