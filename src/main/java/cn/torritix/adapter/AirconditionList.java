/*
 * Holds one saved air-conditioner setting: record ID, BID, and power, temperature, mode, speed and
 * extra text. One constructor wraps an existing record; the Context constructor also inserts a row
 * into the AIRBUTTON table and takes the new row's ID.
 */
package cn.torritix.adapter;

import android.content.Context;

import cn.dalmera.function.DalmeRaSQL;

public class AirconditionList {

	private int ID;

	private int BID;

	private String POWER, TEMPURE, MODE, SPEED, OTHER;

	public String getPOWER() {
		return POWER;
	}

	public void setPOWER(String POWER) {
		this.POWER = POWER;
	}

	public int getBID() {
		return BID;
	}

	public void setBID(int bID) {
		BID = bID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTEMPURE() {
		return TEMPURE;
	}

	public void setTEMPURE(String tEMPURE) {
		TEMPURE = tEMPURE;
	}

	public String getMODE() {
		return MODE;
	}

	public void setMODE(String mODE) {
		MODE = mODE;
	}

	public String getSPEED() {
		return SPEED;
	}

	public void setSPEED(String sPEED) {
		SPEED = sPEED;
	}

	public String getOTHER() {
		return OTHER;
	}

	public void setOTHER(String OTHER) {
		this.OTHER = OTHER;
	}
	
	public AirconditionList(int id, int bid, String POWER, String TEMPURE, String MODE, String SPEED, String OTHER) {
		this.ID = id;
		this.BID = bid;
		this.POWER = POWER;
		this.TEMPURE = TEMPURE;
		this.MODE = MODE;
		this.SPEED = SPEED;
		this.OTHER = OTHER;
	}
	
	/**
	 * Writes the values as a new AIRBUTTON row, so every call inserts another row.
	 */
	public AirconditionList(Context mContext, int bid, String POWER, String TEMPURE, String MODE, String SPEED, String OTHER) {
		this.BID = bid;
		this.POWER = POWER;
		this.TEMPURE = TEMPURE;
		this.MODE = MODE;
		this.SPEED = SPEED;
		this.OTHER = OTHER;
		
		// Opens the database named "database" at version 2 and closes it after reading the insert
		// ID.
		DalmeRaSQL mDalmeRaSQL = new DalmeRaSQL(mContext, "database", 2);
		mDalmeRaSQL.add("AIRBUTTON", new String[]{"null", bid+"", POWER, TEMPURE, MODE, SPEED, OTHER});
		// The ID comes from the insert, so selectButton can later find this record by it.
		this.ID = mDalmeRaSQL.getInsertID();
		mDalmeRaSQL.close();
	}
}
