/*
 * Keeps a per-user cart of books in the t_gwcInfo SQLite table and reads it back as
 * GwcListInfoBean objects. The context constructor calls open(), which builds a DatabaseHelper
 * from DatabaseConfig and sets the shared public db handle. Every other method runs against that
 * handle, so open() must have run first. Rows are keyed by userId, isType, isbn and wdId, and
 * close() releases both the helper and the handle.
 */
package com.cyvaza.readingshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.cyvaza.readingshare.bean.GwcListInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseAdapter {

	private Context context = null;
	public SQLiteDatabase db = null;
	private DatabaseHelper dh = null;


	public DatabaseAdapter(Context ctx) {
		context = ctx;
		open();
	}

	/**
	 * Opens nothing, so context and db stay null.
	 */
	public DatabaseAdapter() {

	}

	public void open() {
		dh = new DatabaseHelper(context, DatabaseConfig.DB_NAME, null,
				DatabaseConfig.DB_VERSION);
		// If no writable handle can be obtained, the catch shows a long toast saying storage is
		// full and falls back to a read-only handle, so later insert, update and delete calls may
		// fail.
		try {
			db = dh.getWritableDatabase();
		} catch (Exception e) {
			Toast.makeText(context, "数据库空间已满，以只读方式打开",
					Toast.LENGTH_LONG).show();
			db = dh.getReadableDatabase();
		}
	}

	/**
	 * 清空某张表的数据
	 * 
	 * @param tableName
	 */
	public void clearTabel(String tableName) {
		db.delete(tableName, null, null);
		// Resetting the table's sqlite_sequence entry makes the next AUTOINCREMENT id start again
		// at 1; if the table has no entry yet, the update changes nothing.
		String sql = "update sqlite_sequence set seq=0 where name=?";
		db.execSQL(sql, new Object[] { tableName });
	}

	public void close() {
		dh.close();
		db.close();
	}

	/**
	 * 购物车内书籍信息添加
	 * 
	 * @param userId
	 * @param isType
	 * @param wdId
	 * @param wdName
	 * @param bookPic
	 * @param bookName
	 * @param isbn
	 * @param authorName
	 * @param press
	 * @param price
	 * @param numbers
	 * @param comeFxb
	 * @param canDaonteNum
	 * @param rjPayPercent
	 */
	public boolean updateGWCInfo(String userId, String isType, String wdId,
			String wdName, String bookPic, String bookName, String isbn,
			String authorName, String press, String price, String numbers,
			String comeFxb, String canDaonteNum, String rjPayPercent) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("isType", isType);
		values.put("wdId", wdId);
		values.put("wdName", wdName);
		values.put("bookPic", bookPic);
		values.put("bookName", bookName);
		values.put("isbn", isbn);
		values.put("author", authorName);
		values.put("press", press);
		values.put("price", price);
		values.put("numbers", numbers);
		values.put("comeFxb", comeFxb);
		values.put("canDaonteNum", canDaonteNum);
		values.put("rjPayPercent", rjPayPercent);
			// The lookup uses the same four keys as the update below, so a match means overwrite
			// and no match means insert; if several rows share the key, all of them are updated.
			Cursor query = db.query("t_gwcInfo", null,
					"userId=? and isType=? and isbn=? and wdId=? ", new String[] {
						userId,isType,isbn,wdId }, null, null, null);
			long result;
			if (query.getCount() == 0) {
				result = db.insert("t_gwcInfo",null,values);
			}else {
				result = db.update(
						"t_gwcInfo",
						values,
						"t_gwcInfo.userId = ? and t_gwcInfo.isType = ? and t_gwcInfo.isbn = ? and t_gwcInfo.wdId = ?",
						new String[] { userId, isType, isbn,wdId});
			}
			query.close();
	
		// insert yields the new row id or -1, and update yields the count of changed rows, so in
		// both branches a value above 0 means the row was written.
		return result > 0;
	}
	
	/**
	 * 查询购物车内的信息
	 * @param userId
	 * @param isType
	 */
	public List<GwcListInfoBean> QueryGwcInfo(String userId, String isType){
		
		List<GwcListInfoBean> listGwc=new ArrayList<GwcListInfoBean>();
			Cursor query= db.query("t_gwcInfo", null, "userId=? and isType=?", new String[]{userId,isType}, null, null, null);
			while (query.moveToNext()) {
				GwcListInfoBean mGwcListInfoBean = new GwcListInfoBean();
				String wdId=query.getString(query.getColumnIndex("wdId"));
				String wdName=query.getString(query.getColumnIndex("wdName"));
				String bookPic=query.getString(query.getColumnIndex("bookPic"));
				String bookName=query.getString(query.getColumnIndex("bookName"));
				String isbn=query.getString(query.getColumnIndex("isbn"));
				String author=query.getString(query.getColumnIndex("author"));
				String press=query.getString(query.getColumnIndex("press"));
				String price=query.getString(query.getColumnIndex("price"));
				String numbers=query.getString(query.getColumnIndex("numbers"));
				String comeFxb=query.getString(query.getColumnIndex("comeFxb"));
				String canDaonteNum=query.getString(query.getColumnIndex("canDaonteNum"));
				String rjPayPercent=query.getString(query.getColumnIndex("rjPayPercent"));
				
				// Derived amount is price times numbers times comeFxb, divided by 100; e.g. price
				// 20, numbers 2, comeFxb 5 gives 20*2*5/100 = 2.0, stored as the string "2.0".
				// Each of the three columns must hold numeric text, or Double.valueOf throws.
				Double fxb=Double.valueOf(price)*Double.valueOf(numbers)*Double.valueOf(comeFxb)/100;
				
				mGwcListInfoBean.setWdId(wdId);
				mGwcListInfoBean.setWdName(wdName);
				mGwcListInfoBean.setBookPic(bookPic);
				mGwcListInfoBean.setBookName(bookName);
				mGwcListInfoBean.setIsbn(isbn);
				mGwcListInfoBean.setAuthor(author);
				mGwcListInfoBean.setPress(press);
				mGwcListInfoBean.setPrice(price);
				mGwcListInfoBean.setNumbers(numbers);
				mGwcListInfoBean.setComeFxb(comeFxb);
				// Every bean built here starts with deteleType and deteleCheck set to "1".
				mGwcListInfoBean.setDeteleType("1");				
				mGwcListInfoBean.setDeteleCheck("1");
				mGwcListInfoBean.setFxbNumber(String.valueOf(fxb));
				mGwcListInfoBean.setCanDaonteNum(canDaonteNum);
				mGwcListInfoBean.setRjPayPercent(rjPayPercent);
				
				listGwc.add(mGwcListInfoBean);
			}
			query.close();
		
		return listGwc;
	}
	
	/**
	 * 查询购物车的书籍总数
	 * @param userId
	 */
	public int queryGWCNumbers(String userId){
		int result=0;
			Cursor query = db.query("t_gwcInfo", null, "userId=?", new String[]{userId}, null, null, null);
			// Counts the user's cart rows across all isType values, not the sum of their numbers
			// column; a user with no rows gives 0.
			result=query.getCount();
			query.close();
		return result;
	}
	/**
	 * Removes all of the user's rows of one isType and returns how many were deleted.
	 */
	public int deleteGWCNumbers(String userId,String isType){
		return db.delete("t_gwcInfo", "userId=? and isType=?", new String[]{userId,isType});
	}
	
	/**
	 * 更新购物车数量
	 * @param userId
	 * @param isType
	 * @param isbn
	 * @param wdId
	 * @param numbers
	 */
	public boolean updateNumber(String userId, String isType, String isbn,
			String wdId, String numbers){
		ContentValues values=new ContentValues();
		values.put("numbers", numbers);
		// Only the numbers column changes. The method returns true when a row was updated.
		int result = db.update("t_gwcInfo",values,"t_gwcInfo.userId = ? and t_gwcInfo.isType = ? and t_gwcInfo.isbn = ? and t_gwcInfo.wdId = ?",new String[]{userId,isType,isbn,wdId});
		return result > 0;
	}

	/**
	 * Each map supplies userId, storeType, wdId and isbn, and storeType is matched against the
	 * isType column. One delete runs per entry, and an empty list deletes nothing.
	 */
	public void deleteDatabase(List<Map<String, String>> listDetele) {
		for (int i = 0; i < listDetele.size(); i++) {
			String userId = listDetele.get(i).get("userId");
			String storeType = listDetele.get(i).get("storeType");
			String wdId = listDetele.get(i).get("wdId");
			String isbn = listDetele.get(i).get("isbn");
			db.delete("t_gwcInfo", "userId=? and isType=? and wdId=?and isbn=?", new String[]{userId,storeType,wdId,isbn});
		}
		
	}

}
