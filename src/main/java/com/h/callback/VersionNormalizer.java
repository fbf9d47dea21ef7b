/*
 * Normalizes a version string: null becomes "10.10.10"; otherwise the string is lowercased, a
 * fixed tag is removed, and one leading "." or "-" is dropped when something follows it. So
 * "-4.2.1" gives "4.2.1", while "-" stays "-".
 */
package com.h.callback;

public class VersionNormalizer {
    public static String normalizeVersion(String rawVersion) {
        if (rawVersion == null) {
            return "10.10.10";
        }

        String lower = rawVersion.toLowerCase();
        if (lower.contains("wiimu")) {
            lower = lower.replace("wiimu", "");
        }

        String trimmed = lower;
        if (trimmed.length() > 1 && (trimmed.startsWith(".") || trimmed.startsWith("-"))) {
            trimmed = trimmed.substring(1);
        }

        return trimmed;
    }
}
