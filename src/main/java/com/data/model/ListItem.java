/*
 * List entry pairing a display name with an image id, plus an AlbumInfo type that starts null.
 */
package com.data.model;

public class ListItem {
	public ListItem(String name, int btnImageID){
		this.name = name;
		btnImage = btnImageID;
	}
	
	public String name;
	
	private AlbumInfo type = null;
	
	public int btnImage;
	
	public void setType(AlbumInfo type) {
		this.type = type;
	}

	public AlbumInfo getType() {
		return type;
	}
	
}
