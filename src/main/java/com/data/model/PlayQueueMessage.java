/*
 * Carries one play-queue update: the device uuid, which MessageType it is and the message text.
 * toString prints all three.
 */
package com.data.model;

public class PlayQueueMessage {
	public enum MessageType{
		CurretPlayListName,LoopMode, CurrentIndex	
	}
	
	public PlayQueueMessage(String uuid, MessageType type, String message){
		this.uuid = uuid;
		this.type = type;
		this.message = message;
	}
	
	MessageType type;
	String message;
	String uuid;
	
	@Override
	public String toString() {
		return "PlayQueueMessage [type=" + type + ", message=" + message
				+ ", uuid=" + uuid + "]";
	}

}
