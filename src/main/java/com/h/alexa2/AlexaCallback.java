/*
 * Receives results of AlexaPresenter's login check and Alexa profile loading.
 */
package com.h.alexa2;

import com.app.data.settings.AppSettings;

public interface AlexaCallback {
    void onLoggedIn();

    void onProfileLoaded(AppSettings settings);

    void onError(Exception e);
}
