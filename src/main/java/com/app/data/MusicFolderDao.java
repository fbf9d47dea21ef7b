/*
 * Stores and lists music folder names in the tb_music_folder table of the application's database.
 */
package com.app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderDao {

    SQLiteDatabase db = WAApplication.instance.database;


    public void addFolder(String folderName) {
        // No duplicate check is made here; callers can use hasFolder first.
        db.execSQL("insert into tb_music_folder(folder_name)values(?)", new Object[]{folderName});
    }

    public boolean hasFolder(String folderName) {
        Cursor cursor = db.rawQuery("select id from tb_music_folder where folder_name=?", new String[]{folderName});
        // True when at least one row matches the exact name.
        boolean result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }

    public List<String> getFolderNames() {
        List<String> folders = new ArrayList<>();
        // Two reserved folder names are excluded, and rows come newest first by descending id.
        Cursor cursor = db.rawQuery("select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc "
                , new String[]{"@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"});
        while (cursor.moveToNext()) {
            folders.add(cursor.getString(cursor.getColumnIndex("folder_name")));
        }
        cursor.close();
        return folders;
    }

}
