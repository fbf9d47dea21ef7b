/*
 * Holds the details of one discovered network service: identity values (flags, interface index,
 * name, registration type and domain) plus host, port, a TXT record map, resource record fields,
 * IP, uuid and a time. Instances are created through the nested Builder, whose constructor takes
 * the five identity values and whose setters fill in the rest. build copies every field into a new
 * ServiceInfo. Builder(ServiceInfo) starts from an existing instance so a variant can be built.
 * toString and getFormattedTime share one synchronized date formatter.
 */
package com.c.a.d;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ServiceInfo {

    /**
     * One SimpleDateFormat is shared by every instance, and because that class isn't thread-safe,
     * formatDate locks on it for each call. The pattern uses a 24-hour clock, so 9:05:03 PM prints
     * as 21:05:03.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    /**
     * Only subclasses or this package can call this; Builder.build is the public path. Fields are
     * copied one by one, and txtRecord, rdata and time stay shared references, not clones.
     */
    protected ServiceInfo(Builder builder) {
        this.flags = builder.flags;
        this.ifIndex = builder.ifIndex;
        this.serviceName = builder.serviceName;
        this.regType = builder.regType;
        this.domain = builder.domain;
        this.fullName = builder.fullName;
        this.hostName = builder.hostName;
        this.port = builder.port;
        this.txtRecord = builder.txtRecord;
        this.rrtype = builder.rrtype;
        this.rrclass = builder.rrclass;
        this.rdata = builder.rdata;
        this.ttl = builder.ttl;
        this.ip = builder.ip;
        this.uuid = builder.uuid;
        this.time = builder.time;
    }

    public static class Builder {

        /**
         * The five final fields are set only by a constructor; the optional ones default to 0 or
         * null until a setter runs.
         */
        private final int flags;
        private final int ifIndex;
        private final String serviceName;
        private final String regType;
        private final String domain;
        private String fullName;
        private String hostName;
        private int port;
        private Map<String, String> txtRecord;
        private int rrtype;
        private int rrclass;
        private byte[] rdata;
        private int ttl;
        private String ip;
        private String uuid;
        private Date time;


        /**
         * Starts a builder with the five identity values; they can't change later, so a different
         * name needs a new builder.
         */
        public Builder(final int flags, final int ifIndex, final String serviceName, final String regType, final String domain) {
            this.flags = flags;
            this.ifIndex = ifIndex;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;
        }

        /**
         * Each setter stores its value and returns this, so calls chain, as in new
         * Builder(...).setIp(ip).setPort(port).build().
         */
        public Builder setFullName(final String fullName) {
            this.fullName = fullName;
            return this;
        }

        public Builder setHostName(final String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Builder setRrtype(final int rrtype) {
            this.rrtype = rrtype;
            return this;
        }

        public Builder setTtl(final int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setPort(final int port) {
            this.port = port;
            return this;
        }

        public Builder setRrclass(final int rrclass) {
            this.rrclass = rrclass;
            return this;
        }

        public Builder setIp(final String ip) {
            this.ip = ip;
            return this;
        }

        public Builder setUuid(final String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setTxtRecord(final Map<String, String> txtRecord) {
            this.txtRecord = txtRecord;
            return this;
        }

        public Builder setRdata(final byte[] rdata) {
            this.rdata = rdata;
            return this;
        }

        public Builder setTime(final Date time) {
            this.time = time;
            return this;
        }

        /**
         * Copies every field of an existing instance, so a caller can change, say, the IP and
         * build a new ServiceInfo while the original's fields keep their values; the map, the
         * array and the Date are still shared between the two.
         */
        public Builder(ServiceInfo lancpServiceInfo){
            this.flags = lancpServiceInfo.flags;
            this.ifIndex = lancpServiceInfo.ifIndex;
            this.serviceName = lancpServiceInfo.serviceName;
            this.regType = lancpServiceInfo.regType;
            this.domain = lancpServiceInfo.domain;
            this.fullName = lancpServiceInfo.fullName;
            this.hostName = lancpServiceInfo.hostName;
            this.port = lancpServiceInfo.port;
            this.txtRecord = lancpServiceInfo.txtRecord;
            this.rrtype = lancpServiceInfo.rrtype;
            this.rrclass = lancpServiceInfo.rrclass;
            this.rdata = lancpServiceInfo.rdata;
            this.ttl = lancpServiceInfo.ttl;
            this.ip = lancpServiceInfo.ip;
            this.uuid = lancpServiceInfo.uuid;
            this.time = lancpServiceInfo.time;
        }

        /**
         * Each call makes a new ServiceInfo from the builder's current values, so one builder can
         * produce several instances.
         */
        public ServiceInfo build() {
            return new ServiceInfo(this);
        }

    }





    /**
     * The identity fields are final; the others aren't, but only the getters below read them.
     */
    private final int flags;
    private final int ifIndex;
    private final String serviceName;
    private final String regType;
    private final String domain;
    private String fullName;
    private String hostName;
    private int port;
    private Map<String, String> txtRecord;
    private int rrtype;
    private int rrclass;
    private byte[] rdata;
    private int ttl;
    private String ip;
    private String uuid;
    private Date time;

    @Override
    public String toString() {
        // Null strings print as null, rdata prints as a bracketed byte list through
        // Arrays.toString (or null), and time goes through the shared formatter when present.
        return "LinkPlayService{" +
                "flags=" + flags +
                ", ifIndex=" + ifIndex +
                ", serviceName='" + serviceName + '\'' +
                ", regType='" + regType + '\'' +
                ", domain='" + domain + '\'' +
                ", fullName='" + fullName + '\'' +
                ", hostName='" + hostName + '\'' +
                ", port=" + port +
                ", txtRecord=" + txtRecord +
                ", rrtype=" + rrtype +
                ", rrclass=" + rrclass +
                ", rdata=" + Arrays.toString(rdata) +
                ", ttl=" + ttl +
                ", ip='" + ip + '\'' +
                ", uuid='" + uuid + '\'' +
                ", time=" + (time == null ? "null" : formatDate(time)) +
                '}';
    }

    public String getDomain() {
        return domain;
    }

    public int getFlags() {
        return flags;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHostName() {
        return hostName;
    }

    public int getIfIndex() {
        return ifIndex;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the stored array itself, so writes to it show up in this object.
     */
    public byte[] getRdata() {
        return rdata;
    }

    public String getRegType() {
        return regType;
    }

    public int getRrclass() {
        return rrclass;
    }

    public int getRrtype() {
        return rrtype;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Returns an empty string when no time was set; otherwise it uses the same pattern as
     * toString.
     */
    public String getFormattedTime(){
        return time == null ? "" : formatDate(time);
    }

    public String getUuid() {
        return uuid;
    }
}
