/*
 * Reads one page of hanzi-to-pinyin pairs from tb_pinyin through the app-wide database connection
 * and returns them as a map.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.HashMap;
import java.util.Map;

public class PinyinQuery {
	//Map<hanzi, pinyin>
	public static Map<String, String> queryPinyinByIndex(int index, int offset) {
		Map<String,String> map = new HashMap<String, String>();
		SQLiteDatabase database = WAApplication.instance.database;
		// SQLite reads limit a,b as offset a then count b, so index is the number of rows skipped
		// and offset the number returned: index 20 with offset 10 gives rows 21 to 30.
		String sql = "select hanzi , pinyin from tb_pinyin limit ?,?";
		Cursor cursor = database.rawQuery(sql, new String[]{index + "" , offset + ""});
		try {
			while (cursor.moveToNext()) {
	          map.put(cursor.getString(cursor.getColumnIndex("hanzi")), 
	        		  cursor.getString(cursor.getColumnIndex("pinyin")));
			}
		} catch (Exception e) {
			  e.printStackTrace();
		} finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		}
		return map;
	}
}
