package com.galsaza.service.upnp;

import java.util.Map;

/**
 * Result of one UPnP action. Success gets the action's outputs, name to value. Failures are
 * reported through onError, which by default hands them on to onFailure; callers override one or
 * the other.
 */
@SuppressWarnings("rawtypes")
public abstract class ControlInfoCallback {

    public abstract void onSuccess(Map result);

    public void onError(Throwable e) {
        onFailure(e);
    }

    public void onFailure(Throwable e) {
    }
}
