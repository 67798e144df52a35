/*
 * Creates the local SQLite database with four tables (AIRBUTTON, BUTTON, CONTROL, TIMMING) and
 * wraps generic insert, update, delete and single-value lookups over it. add, update and DelRecord
 * share the IsWriting flag: each sets it around its own write, and none of them starts a write
 * while it is set, showing a busy toast and returning false instead. Exceptions caught in
 * onCreate, onUpgrade and the write methods are shown as a Toast with the exception message rather
 * than thrown. getIntValues, getStringValues and getInsertID close the database after each query,
 * so later calls reopen it through SQLiteOpenHelper.
 */
package cn.dalmera.function;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DalmeRaSQL extends SQLiteOpenHelper {
	private Context mContext;
	/**
	 * Set only while add, update or DelRecord is running its statement and cleared afterwards
	 * whether the statement failed or not, so one failed write does not block later ones.
	 */
	private boolean IsWriting = false;
	public DalmeRaSQL(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String AIRBUTTONsql = "CREATE TABLE AIRBUTTON(ID INTEGER PRIMARY KEY AUTOINCREMENT,BID INTEGER NOT NULL,POWER TEXT NOT NULL,TEMPURE TEXT NOT NULL,MODE TEXT NOT NULL,SPEED TEXT NOT NULL,OTHER TEXT)";
		String BUTTONsql = "CREATE TABLE BUTTON(ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT NOT NULL,SN TEXT NOT NULL,KEY NOT NULL,STATUS INTEGER NOT NULL,TYPE INTEGER NOT NULL)";
		String CONTROLsql = "CREATE TABLE CONTROL(ID INTEGER PRIMARY KEY,BID INTEGER NOT NULL,TYPE INTEGER NOT NULL,LEFT FLOAT NOT NULL,BOTTOM FLOAT NOT NULL,RIGHT FLOAT NOT NULL,TOP FLOAT NOT NULL,OTHER TEXT)";
		String TIMNINGsql = "CREATE TABLE TIMMING(ID INTEGER PRIMARY KEY,SN TEXT NOT NULL,DATE TEXT NOT NULL,T1 TEXT NOT NULL,T2 TEXT NOT NULL,T3 TEXT NOT NULL,T4 TEXT NOT NULL,T5 TEXT NOT NULL,T6 TEXT NOT NULL,T7 TEXT NOT NULL,OTHER TEXT NOT NULL)";

		// All four statements share one try, so if one fails a toast appears and the tables after
		// it are not created; onCreate itself never throws.
		try {

			db.execSQL(AIRBUTTONsql);
			db.execSQL(BUTTONsql);
			db.execSQL(CONTROLsql);
			db.execSQL(TIMNINGsql);//创建时钟定时表
		} catch (Exception e) {
			Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String AIRBUTTONsql = "CREATE TABLE AIRBUTTON(ID INTEGER PRIMARY KEY AUTOINCREMENT,BID INTEGER NOT NULL,POWER TEXT NOT NULL,TEMPURE TEXT NOT NULL,MODE TEXT NOT NULL,SPEED TEXT NOT NULL,OTHER TEXT)";
		try {
			// Whatever the old and new versions are, only AIRBUTTON is dropped and rebuilt, which
			// discards its rows; BUTTON, CONTROL and TIMMING keep their data.
			db.execSQL("DROP TABLE IF EXISTS AIRBUTTON");
			db.execSQL(AIRBUTTONsql);
		} catch (Exception e) {
			Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The result counts one value per column in table order. For example, ("BUTTON",
	 * {"null","Lamp","A1","k","1","0"}) builds "insert into BUTTON values(null,?,?,?,?,?)" with
	 * the five later values bound. An empty array returns false without opening the database.
	 */
	public boolean add(String TableName, String[] FieldValues) {
		if (FieldValues.length >= 1) {
			String sql = "insert into " + TableName + " values(";
			// 第一个值原样写入，其余值作为字符串参数绑定
			String[] bindArgs = new String[FieldValues.length - 1];
			for (int i = 0; i < FieldValues.length; i++) {
				if (i < FieldValues.length && i > 0) {
					sql = sql + ",?";
					bindArgs[i - 1] = String.valueOf(FieldValues[i]);
				} else {
					sql += FieldValues[i];
				}
			}
			sql += ")";
			if (!IsWriting) {
				IsWriting = true;
				boolean result = true;
				SQLiteDatabase mDatabase = getWritableDatabase();
				try {
					mDatabase.execSQL(sql, bindArgs);
				} catch (Exception e) {
					Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_LONG).show();
					result = false;
				}
				IsWriting = false;
				return result;
			} else {
				Toast.makeText(mContext, "数据库正忙...,请稍后在试", Toast.LENGTH_LONG).show();
				return false;
			}

		}
		return false;

	}

	/**
	 * Field and FieldValues must be non-empty and the same length, otherwise false is returned
	 * without touching the database. Example: ("BUTTON", {"NAME","STATUS"}, {"x","1"}, "ID=3")
	 * gives "update BUTTON set NAME=?,STATUS=? where ID=3".
	 */
	public boolean update(String TableName, String[] Field, String[] FieldValues, String Where) {
		if (Field.length == FieldValues.length && Field.length >= 1) {
			String sql = "update " + TableName + " set ";
			String[] bindArgs = new String[Field.length];
			for (int i = 0; i < Field.length; i++) {
				if (i < Field.length && i > 0) {
					sql += "," + Field[i] + "=?";
				} else {
					sql += Field[i] + "=?";
				}
				bindArgs[i] = String.valueOf(FieldValues[i]);
			}
			// Only the set values are bound; Where is appended as written, so it must be a
			// complete SQL condition.
			sql += " where " + Where;
			if (!IsWriting) {
				IsWriting = true;
				boolean result = true;
				SQLiteDatabase mDatabase = getWritableDatabase();
				try {
					mDatabase.execSQL(sql, bindArgs);
				} catch (Exception e) {
					Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_LONG).show();
					result = false;
				}
				IsWriting = false;
				return result;
			} else {
				Toast.makeText(mContext, "数据库正忙...,请稍后在试", Toast.LENGTH_LONG).show();
				return false;
			}

		}
		return false;

	}

	/**
	 * Reads Column from the first row whose Field equals FieldValue. It returns 0 when no row
	 * matches, so a missing row and a stored 0 look the same to the caller.
	 */
	public int getIntValues(String TableName, String Field, String FieldValue, String Column) {
		SQLiteDatabase mDatabase = getReadableDatabase();
		Cursor mCursor = mDatabase.rawQuery("select * from " + TableName + " where " + Field + "=?", new String[] { String.valueOf(FieldValue) });
		int id = 0;
		if (mCursor.moveToNext()) {
			id = mCursor.getInt(mCursor.getColumnIndex(Column));
		}
		mCursor.close();
		mDatabase.close();
		return id;
	}
	
	/**
	 * SQLite's last_insert_rowid gives the rowid of the latest successful insert on this
	 * connection, or 0 if there was none. The [ID] alias lets the cursor find the column by name.
	 */
	public int getInsertID() {
		SQLiteDatabase mDatabase = getReadableDatabase();
		String SQL = "SELECT last_insert_rowid() as [ID]";
		Cursor mCursor = mDatabase.rawQuery(SQL, null);
		int id = 0;
		if (mCursor.moveToNext()) {
			id = mCursor.getInt(mCursor.getColumnIndex("ID"));
		}
		mCursor.close();
		mDatabase.close();
		return id;
	}

	/**
	 * Works like getIntValues, but returns null when no row matches.
	 */
	public String getStringValues(String TableName, String Field, String FieldValue, String Column) {
		SQLiteDatabase mDatabase = getReadableDatabase();
		Cursor mCursor = mDatabase.rawQuery("select * from " + TableName + " where " + Field + "=?", new String[] { String.valueOf(FieldValue) });
		String returnString = null;
		if (mCursor.moveToNext()) {
			returnString = mCursor.getString(mCursor.getColumnIndex(Column));
		}
		mCursor.close();
		mDatabase.close();
		return returnString;
	}

	/**
	 * The value is bound as a parameter, and every row whose Field equals it is deleted, not just
	 * the first. A busy flag gives false with an empty toast.
	 */
	public boolean DelRecord(String TableName, String Field, String FieldValue) {

		boolean result;
		if (!IsWriting) {
			IsWriting = true;
			result = true;
			SQLiteDatabase mDatabase = getWritableDatabase();
			try {
				mDatabase.delete(TableName, Field + "=?", new String[] { FieldValue });
			} catch (Exception e) {
				Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_LONG).show();
				result = false;
			}
			IsWriting = false;
		} else {
			Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
			result = false;
		}

		return result;
	}
	/**
	 * Maps a list name to its table and deletes the row with that ID.
	 */
	public boolean delButton(String type,int id) {
		if (type.equals("AirconditionList")) {
			return DelRecord("AIRBUTTON", "ID", id+"");
		}
		if (type.equals("ButtonList")) {
			return DelRecord("BUTTON", "ID",id+"");
		}
		return IsWriting;
	}

}
