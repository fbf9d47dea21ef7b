/*
 * Records, per device ssidName, a firmware version in private SharedPreferences and compares it
 * with the device's current firmware to tell whether the firmware has moved past the recorded one.
 * recordVersion stores "major.mcuVersion", where major is the third dot part of the firmware
 * string. isUpgradeAvailable and hasReleaseNote read this value back, and the default "0000.00"
 * means nothing was recorded. All three methods return early when AppConfig.releaseNoteEnabled is
 * off.
 */
package com.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.data.model.DeviceItem;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.wiimu.util.AppLogger;
import config.AppConfig;

import java.io.Serializable;

public class ReleaseNoteVersions implements Serializable {

    /**
     * 判断设备固件版本号是否有更新
     */
    public static boolean isUpgradeAvailable(DeviceItem selDevice) {
        if (!AppConfig.releaseNoteEnabled) {
            return false;
        }
        String version = ReleaseNoteStore.loadVersion(selDevice.ssidName);
        String major_1 = "0000";
        String minor_1 = "00";
        String[] vs1 = new String[]{major_1, minor_1};
        // A stored value without exactly two dot parts falls back to 0000 and 00, which the zero
        // check below treats as not recorded.
        String[] arr = version.split("\\.");
        if (arr.length == 2) {
            vs1[0] = arr[0];
            vs1[1] = arr[1];
        }
        // The parts must be numeric, or Integer.parseInt throws NumberFormatException. Leading
        // zeros vanish, so "03" becomes 3.
        int mv1 = Integer.parseInt(StringUtils.isEmpty(vs1[0]) ? "0000" : vs1[0]);
        int sv1 = Integer.parseInt(StringUtils.isEmpty(vs1[1]) ? "00" : vs1[1]);
        AppLogger.log("Acme", "---Shared旧版本号："+selDevice.ssidName+" "+mv1+"."+sv1);
        // With no recorded version there is nothing to compare against, so no upgrade is reported.
        if (mv1 == 0 && sv1 == 0) {
            return false; //第一次判断
        }
        //新版本
        String[] vs2 = new String[3];
        // After the fixed prefix is removed, the firmware version must have three dot parts, and
        // the third one is the major. For example, stored "1200.03" against a third part of 1234
        // with mcuVersion "05" gives 1200.3 < 1234.5, so the result is true.
        String subV1 = selDevice.status.firmware.replace("Linkplay.", "");
        String[] arr2 = subV1.split("\\.");
        if (arr2.length == 3) {
            vs2[0] = arr2[0];
            vs2[1] = arr2[1];
            vs2[2] = arr2[2];
        }
        int mv2 = Integer.parseInt(StringUtils.isEmpty(vs2[2]) ? "0000" : vs2[2]);
        // The minor part comes from mcuVersion, not from the firmware string.
        int sv2 = Integer.parseInt(StringUtils.isEmpty(selDevice.status.mcuVersion) ? "00" : selDevice.status.mcuVersion);
        AppLogger.log("Acme", "---Shared新版本号："+selDevice.ssidName+" "+mv2+"."+sv2);
        // Majors are compared first and minors only on a tie. A current version equal to or below
        // the stored one returns false; for example, stored 1200.5 against current 1200.3.
        if (mv1 == mv2) {
            if (sv1 == sv2) {
                return false;
            } else if (sv1 < sv2) {
                return true;
            }
        } else if (mv1 < mv2) {
            return true;
        }
        return false;
    }

    /**
     * 机器是否有 Release Note
     */
    public static boolean hasReleaseNote(DeviceItem selDevice) {
        if (!AppConfig.releaseNoteEnabled) {
            return false;
        }
        if (selDevice == null) {
            return false;
        }
        String version = ReleaseNoteStore.loadVersion(selDevice.ssidName);
        String[] arr = version.split("\\.");
        if (arr == null || arr.length != 2) {
            return false;
        }
        // The parts are compared as strings. Only the not-recorded value "0000.00" makes this
        // return false.
        if (!(arr[0].equals("0000") && arr[1].equals("00"))) {
            AppLogger.log("Acme", "---Shared存在这个设备"+selDevice.ssidName);
            return true;
        }
        AppLogger.log("Acme", "---Shared不存在这个设备"+selDevice.ssidName);
        return false;
    }

    /**
     * 保存 版本号
     */
    public static void recordVersion(DeviceItem selDevice) {
        if (!AppConfig.releaseNoteEnabled) {
            return;
        }
        String subV1 = selDevice.status.firmware.replace("Linkplay.", "");
        if (StringUtils.isEmpty(subV1)) {
            return;
        }
        String[] arr2 = subV1.split("\\.");

        // At least three parts are needed. Only the third part is kept, joined with mcuVersion.
        if (arr2 == null || arr2.length <= 2) {
            return;
        }

        String major = arr2[2];
        // Overwrites any earlier value for this ssidName.
        ReleaseNoteStore.storeVersion(selDevice.ssidName, major + "." + selDevice.status.mcuVersion);
        AppLogger.log("Acme", "---Shared写入版本号："+selDevice.ssidName+" "+major+"."+selDevice.status.mcuVersion);
    }


    private static class ReleaseNoteStore {

        /**
         * Created when ReleaseNoteStore is first used, so WAApplication.instance must already be
         * set.
         */
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences("release_note_status_shared",
                Context.MODE_PRIVATE);

        public static void storeVersion(String key, String value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("release_note_" + key,value);
            // commit writes synchronously, so the value is stored before recordVersion logs it.
            editor.commit();
        }

        public static String loadVersion(String key) {
            // Keys are prefixed with "release_note_", matching storeVersion.
            return prefs.getString("release_note_" + key,"0000.00");
        }
    }
}
