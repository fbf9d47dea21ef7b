package com.galsaza.service.upnp;

import com.galsaza.app.WAApplication;

import java.util.Map;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.c.o.i;
import org.teleal.cling.controlpoint.a_2;

/**
 * Base of the action wrappers: runs an action callback on the UPnP control point and hands the
 * outcome to a ControlInfoCallback, which may be null.
 */
public class ActionBase {

    /**
     * Without a connected UPnP service nothing runs and the callback's invocation is reported as
     * an error.
     */
    protected static void execute(a_2 actionCallback) {
        AndroidUpnpService service = WAApplication.instance == null ? null : WAApplication.instance.upnpService;
        if (service != null) {
            service.c().a(actionCallback);
        } else {
            actionCallback.a(actionCallback.a(), null, "UPnP service not connected");
        }
    }

    protected static void reportSuccess(Map<String, Object> outputs, ControlInfoCallback callback) {
        if (callback != null) callback.onSuccess(outputs);
    }

    protected static void reportFailure(String action, i response, String msg, ControlInfoCallback callback) {
        if (callback != null) callback.onError(new Exception(action + ": " + msg));
    }

    protected static void reportError(Exception e, ControlInfoCallback callback) {
        if (callback != null) callback.onError(e);
    }
}
