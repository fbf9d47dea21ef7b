package com.velraria.service.command;

import com.data.model.DeviceItem;
import com.galsaza.utils.http.HttpClient;

/**
 * Full URLs of speaker HTTP API commands.
 */
public class CommandUrls {

    /**
     * getStatusEx on the host (ip or ip:port), over https when secure.
     */
    public static String statusUrl(String host, boolean secure) {
        return (secure ? "https://" : "http://") + host + "/httpapi.asp?command=getStatusEx";
    }

    /**
     * URL up to and including the colon of the command that joins the speaker to a hidden network;
     * the caller appends the SSID in hex, then ":" and the password in hex when there is one. The
     * first commit does not name this command; "wlanConnectHiddenAp" is this project's name for it.
     */
    public static String hiddenApCommandPrefix(DeviceItem device) {
        return HttpClient.buildBaseUrl(device) + "wlanConnectHiddenAp:";
    }
}
