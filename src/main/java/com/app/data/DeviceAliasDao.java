/*
 * Renames a stored device alias: every tb_alias_device row whose devname equals the old name gets
 * the device's current SSID and name.
 */
package com.app.data;

import android.database.sqlite.SQLiteDatabase;

import com.data.model.DeviceItem;
import com.galsaza.app.WAApplication;

public class DeviceAliasDao {

    SQLiteDatabase db;

    public DeviceAliasDao() {
        db = WAApplication.instance.database;
    }

    public void updateAlias(String devNameOld, DeviceItem deviceItem) {
        db.execSQL("update tb_alias_device set devssid=?,devname=? where devname=?", new Object[]{deviceItem.ssidName, deviceItem.name, devNameOld});
    }

}
