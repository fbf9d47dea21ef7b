/*
 * Broadcasts device, slave and UI-refresh events to java.util.Observable observers through one
 * shared instance. Each notify method marks the object changed, wraps a fixed action string in
 * ActionData and an ActionEvent, and delivers it to every observer synchronously on the calling
 * thread. Observers tell events apart only by ActionData.action. The device and slave methods set
 * an empty-string payload, while the others carry the ActionTag they are given.
 */
package com.h.e.device;

import java.util.Observable;

public class DeviceActionNotifier extends Observable {

	/**
	 * Created lazily on the first getInstance call and then kept in this static field.
	 */
	private static DeviceActionNotifier instance;

	private DeviceActionNotifier() {

	}

	public static DeviceActionNotifier getInstance() {
		if (null == instance) {
			instance = new DeviceActionNotifier();
		}

		return instance;
	}

	public void notifyDeviceAdded() {
		// setChanged is required first: Observable.notifyObservers does nothing unless the changed
		// flag is set, and it clears the flag after delivery.
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Device_Added";
		ActionEvent info = new ActionEvent(data);
		info.setPayload("");
		notifyObservers(info);
	}

	public void notifyDeviceRemoved() {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Device_Removed";
		ActionEvent info = new ActionEvent(data);
		info.setPayload("");
		notifyObservers(info);
	}

	public void notifyDeviceStatusUpdate() {
		setChanged();
		ActionData data = new ActionData();
		// Observers must match this string exactly, including its double underscore.
		data.action = "Action_Device__Update_Status";
		ActionEvent info = new ActionEvent(data);
		info.setPayload("");
		notifyObservers(info);
	}

	public void notifySlaveAdded() {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Slave_Added";
		ActionEvent info = new ActionEvent(data);
		info.setPayload("");
		notifyObservers(info);
	}

	public void notifySlaveRemoved() {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Slave_Removed";
		ActionEvent info = new ActionEvent(data);
		info.setPayload("");
		notifyObservers(info);
	}
	/**
	 * The ActionTag is passed through as the payload; it may be null, since nothing checks it.
	 */
	public void notifyDragUiVolume( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_Volume";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
	public void notifyFirmwareUpdate( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		// Unlike the other actions, this string has no Action_ prefix.
		data.action = "Update_Firmware_Fabriq";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}

	public void notifyDragUiSlaveRemoved( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_Slave_Removed";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
	public void notifyDragUiAll( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_All";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
	public void notifyDragUiAlbumCover( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_AlbumCover";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}

	public void notifyDragUiChannel( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_Channel";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
	public void notifyDragUiGroupVolume( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_Group_Volume";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
	public void notifyDragUiSlaveAdd( ActionTag m) {
		setChanged();
		ActionData data = new ActionData();
		data.action = "Action_Update_DragUI_Slave_Add";
		ActionEvent info = new ActionEvent(data);
		info.setPayload(m);
		notifyObservers(info);
	}
}
