/*
 * Serializable event DeviceActionNotifier passes to observers, pairing an ActionData with an
 * optional payload object.
 */
package com.h.e.device;

import java.io.Serializable;

public class ActionEvent implements Serializable {
	Object payload;
	ActionData data;

	public ActionEvent(ActionData data) {
		this.data = data;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public ActionData getData() {
		return data;
	}
}
