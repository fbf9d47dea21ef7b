/*
 * Reads the saved playback quality from the private "qualityName" preferences, returning
 * FLUENCY_DEFINITION when there is no context or no preferences object. On first run it picks a
 * default from LocaleChecks.isChineseMainland(), writes that default's ordinal with commit() so
 * the write finishes before returning, and returns it.
 */
package com.galsaza.quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.utils.LocaleChecks;

import org.teleal.cling.e.b.a.c.a_2;

public class QualityPrefs {
    public static a_2 loadQuality(Context context) {
        SharedPreferences preferences;

        if (context == null) {
            return a_2.FLUENCY_DEFINITION;
        }

        preferences = context.getSharedPreferences("qualityName", Context.MODE_PRIVATE);
        if (preferences == null) {
            return a_2.FLUENCY_DEFINITION;
        }

        // First run: store a default quality and return it
        if (!preferences.contains("qualityIndex")) {
            if (LocaleChecks.isChineseMainland()) {
                preferences.edit().putInt("qualityIndex", a_2.SUPER_DEFINITION.ordinal()).commit();
                return a_2.SUPER_DEFINITION;
            }
            preferences.edit().putInt("qualityIndex", a_2.HIGH_DEFINITION.ordinal()).commit();
            return a_2.HIGH_DEFINITION;
        }

        // The stored value is an enum ordinal, so reordering the constants changes what every
        // saved index means.
        return a_2.values()[preferences.getInt("qualityIndex", a_2.HIGH_DEFINITION.ordinal())];
    }
}
