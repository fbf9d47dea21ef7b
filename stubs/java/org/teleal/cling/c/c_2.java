/*
 * Stands in for the missing UPnP library type c_2, the library's ModelUtil (here only its time
 * string parser).
 */
package org.teleal.cling.c;

public class c_2 {

    /**
     * "H:MM:SS" or "H:MM:SS.f" to whole seconds; for example "0:03:20" gives 200. Text that is
     * not a time throws NumberFormatException.
     */
    public static long b(String time) {
        long seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + (long) Double.parseDouble(part);
        }
        return seconds;
    }
}
