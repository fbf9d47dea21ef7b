/*
 * Keeps one shared synchronized map from normalized UDN to description URL, reached through the
 * static b(). Every key passes through c(), so spellings of one UDN that differ only in the uuid:
 * prefix or dashes share a slot; a(a_2) adds or replaces, b(String) removes one entry and a()
 * clears all.
 */
package org.teleal.cling.d;

import android.text.TextUtils;

import common.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class l {
    private Map<String/*UDN*/, String/*description URL*/> a = Collections.synchronizedMap(new HashMap<>());
     private static l b = new l();
    private l() {

    }

    public static l b() {
        return b;
    }

    // Strips the "uuid:" prefix and dashes so UDNs compare in one form
    private String c(String udn) {
        // For example uuid:12ab-34cd becomes 12ab34cd; null or empty input yields an empty string.
        if (TextUtils.isEmpty(udn)) {
            return "";
        }

        if (udn.contains("uuid:")) {
            udn = udn.replaceAll("uuid:", "");
        }
        if (udn.contains("-")) {
            udn = udn.replaceAll("-", "");
        }

        return udn;
    }

    public boolean a(String otherUdn) {
        boolean empty = TextUtils.isEmpty(otherUdn);
        String udn = c(otherUdn);
        // True exactly when the normalized form is empty, because an empty raw value also
        // normalizes to empty.
        return TextUtils.isEmpty(udn) ? true : empty;
    }

    public void b(String otherUdn) {
        if (TextUtils.isEmpty(otherUdn)) return;

        String udn = c(otherUdn);

        if (TextUtils.isEmpty(udn)) return;

        String value = a.remove(udn);
        if (value!=null){
            Logger.log("UPNP-SEARCH", "UpnpUDNManager remove udn = "+udn+"  descriptionUrl = "+value);
        }
    }

    public void a() {

        if (a != null) {
            a.clear();
        }
    }

    public void a(a_2 entry) {
        String udn = c(entry.b());
        if (TextUtils.isEmpty(udn)) return;
        if (b(entry)){
            return;
        }
        // udn is already normalized and non-empty here, so this passes and the put replaces any
        // different URL stored for the same UDN.
        if (!a(udn)){
            Logger.log("UPNP-SEARCH", "UpnpUDNManager add udn = "+udn+"  descriptionUrl = "+entry.b);
            a.put(udn,entry.b);
        }
    }

    public boolean b(a_2 entry) {
        String udn = c(entry.b());
        if (TextUtils.isEmpty(udn)) return false;
        String descriptionUrl = entry.a();
        String value = a.get(udn);
        boolean existInManager = value !=null && value.equals(descriptionUrl);
        return existInManager;
    }

    public static class a_2 {
        private String a;
        private String b;

        public a_2(String udn, String descriptionUrl) {
            this.a = udn;
            this.b = descriptionUrl;
        }

        /**
         * Returns the UDN; a() returns the description URL, which is what b(a_2) compares against
         * the map.
         */
        public String b() {
            return a;
        }

        @Override
        public String toString() {
            return "[" + a + "]  [" + b + "]";
        }

        public String a() {
            return b;
        }
    }
}
