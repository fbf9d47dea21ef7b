package com.galsaza.service.ipscan.entity;

/**
 * A speaker found by the IP scan: its address, its UPnP uuid and the uuid of its status reply.
 * One line of the saved scan file is toString(), "ip@uuid@statUuid".
 */
public class IpEntity {
    private String ip;
    private final String uuid;
    private final String statUuid;

    public IpEntity(String ip, String uuid, String statUuid) {
        this.ip = ip;
        this.uuid = uuid;
        this.statUuid = statUuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStatUuid() {
        return statUuid;
    }

    @Override
    public String toString() {
        return ip + "@" + uuid + "@" + statUuid;
    }
}
