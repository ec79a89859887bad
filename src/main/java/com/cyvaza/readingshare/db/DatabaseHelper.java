package com.cyvaza.readingshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public final String TABLE_NAME = DatabaseConfig.t_gwcInfo;
	/**
	 * onCreate executes these statements in array order.
	 */
	private String[] strSql = new String[] { DatabaseConfig.create_t_gwcInfo };

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
	}

	private void creatTable(SQLiteDatabase db, String[] strSql) {
		for (int i = 0; i < strSql.length; i++) {
			db.execSQL(strSql[i]);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		creatTable(db, strSql);
		System.out.println("建表成功");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase empties the cart and resets its id counter. A table from before
		// version 3 lacks rjPayPercent, which version 3's table is created with, so only such a
		// table gets the column added.
		if (newVersion > oldVersion) {
			String sql = "alter table [t_gwcInfo] add [rjPayPercent] nvarchar(300)";
			if (oldVersion < 3) {
				db.execSQL(sql);
			}
			db.delete(TABLE_NAME, null, null);
			String sql_clean = "update sqlite_sequence set seq=0 where name='"
					+ TABLE_NAME + "'";
			db.execSQL(sql_clean);
			System.out.println("oldVersion = " + oldVersion + " newVersion = "
					+ newVersion + "更新表成功");
		}
	}

}
