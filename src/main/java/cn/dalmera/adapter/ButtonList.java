/*
 * Holds one BUTTON row in memory. The constructor taking an int id only wraps a row that already
 * exists. The constructor taking a Context inserts a new row through DalmeRaSQL and takes its ID
 * from getInsertID, so it is the only member that touches the database.
 */
package cn.dalmera.adapter;

import android.content.Context;

import cn.dalmera.function.DalmeRaSQL;

/**
 * 表 BUTTON 中的一行：设备(TYPE 1)或遥控器(TYPE 2)
 */
public class ButtonList {

	private int ID;

	private String NAME, SN, KEY;

	private int STATUS, TYPE;

	public int getID() {
		return ID;
	}

	public String getName() {
		return NAME;
	}

	public void setName(String name) {
		NAME = name;
	}

	public String getSN() {
		return SN;
	}

	public int getStatus() {
		return STATUS;
	}

	public void setStatus(int status) {
		STATUS = status;
	}

	public int getType() {
		return TYPE;
	}

	/**
	 * 已存在的行，不访问数据库
	 */
	public ButtonList(int id, String name, String sn, String key, int status, int type) {
		this.ID = id;
		this.NAME = name;
		this.SN = sn;
		this.KEY = key;
		this.STATUS = status;
		this.TYPE = type;
	}

	/**
	 * 插入新的一行 BUTTON，ID 取自 getInsertID
	 */
	public ButtonList(Context mContext, String name, String sn, String key, int status, int type) {
		this.NAME = name;
		this.SN = sn;
		this.KEY = key;
		this.STATUS = status;
		this.TYPE = type;

		// The helper is opened and closed inside the constructor, and the ID is read from it
		// before it is closed.
		DalmeRaSQL mDalmeRaSQL = new DalmeRaSQL(mContext, "database", 2);
		mDalmeRaSQL.add("BUTTON", new String[]{"null", name, sn, key, status + "", type + ""});
		this.ID = mDalmeRaSQL.getInsertID();
		mDalmeRaSQL.close();
	}
}
