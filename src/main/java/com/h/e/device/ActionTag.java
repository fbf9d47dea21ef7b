/*
 * Empty serializable marker passed as payload with DeviceActionNotifier UI notifications.
 */
package com.h.e.device;

import java.io.Serializable;

public class ActionTag implements Serializable {

    public ActionTag() {
    }


}
