/*
 * Holds a parsed setup reply: CommandUtils.parseResponse fills ip and uuid for a DHCP success
 * reply and response for an error reply; any field it does not set stays null.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.model;

public class ConnectResult {
    private String response;
    private String ip;
    private String uuid;

    public void setResponse(String response) {
        this.response = response;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getResponse() {
        return response;
    }

    public String getIp() {
        return ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setErrorCode(int errorCode) {
    }
}
