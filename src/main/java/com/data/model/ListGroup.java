/*
 * Declares the GroupType values for list groups; instances keep neither constructor arguments nor
 * a type.
 */
package com.data.model;

import java.io.Serializable;

public class ListGroup implements Serializable {
	public enum GroupType{
		TYPE_SEPERATOR_GROUP, TYPE_CONTENT_GROUP, TYPE_PLM_SWITCHMODE_GROUP, TYPE_PLM_COMING_SOON;
	}
	
	public ListGroup(int index, String id, String name){
		GroupType type = GroupType.TYPE_CONTENT_GROUP;
	}
	
	public void setType(GroupType type){
		
	}
}
