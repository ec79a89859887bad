/*
 * Holds the database file name, the schema version and the creation SQL for the single cart table,
 * which DatabaseAdapter and DatabaseHelper read.
 */
package com.cyvaza.readingshare.db;

public class DatabaseConfig {

	public final static String DB_NAME = "readingshare.db";
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which empties the cart table.
	 */
	public static int DB_VERSION = 3;
	
	
	//购物车信息表
	public final static String t_gwcInfo = "t_gwcInfo";
	public final static String create_t_gwcInfo=
			"CREATE TABLE [t_gwcInfo](" +
			"\t[id] [Integer] PRIMARY KEY AUTOINCREMENT NOT NULL," +
			"\t[userId] [nvarchar](100) NULL," +
			"\t[isType] [nvarchar](100) NULL," +
			"\t[wdId] [nvarchar](100) NULL," +
			"\t[wdName] [nvarchar](100) NULL," +
			"\t[bookPic] [nvarchar](100) NULL," +
			"\t[bookName] [nvarchar](100) NULL," +
			"\t[isbn] [nvarchar](100) NULL," +
			"\t[author] [nvarchar](100) NULL," +
			"\t[press] [nvarchar](100) NULL," +
			"\t[price] [datetime] NULL," +
			"\t[numbers] [datetime] NULL," +
			"\t[comeFxb] [nvarchar] (100) NULL," +
			" [canDaonteNum] nvarchar(300) NULL," +
			" [rjPayPercent] nvarchar(300) NULL)";

}
