/*
 * Holds one outgoing UDP request: target host and port, serial number, payload text, receive
 * timeout and attempt counter. For port 1329 the constructor builds the payload from a hex string
 * with DataDealWith.createPackage and the serial number; other ports keep the text as given.
 */
package cn.dalmera.function;

import java.io.UnsupportedEncodingException;

public class SendMessageInfo {
	private String msgString = "";
	/**
	 * Counts attempts made so far, starting at 1; setSendCount adds one.
	 */
	private int SendCount = 1;
	private String SERVER_HOST;
	private int SERVER_PORT;
	private String SN;
	/**
	 * Receive timeout in milliseconds that DalmeRaUDP applies to each attempt.
	 */
	private int DelayTime = 5000;
	private int Delay = 0;
	public SendMessageInfo(String sn,String msgString,String host,int port){
		try {
			// If the encoding fails, msgString keeps its empty default.
			if(port==1329){
				this.msgString = DataDealWith.createPackage(sn, "123456", DataDealWith.HexStringToBytes(msgString));
			}else{
				this.msgString = msgString;
			}			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.SERVER_HOST = host;
		this.SERVER_PORT = port;
		this.SN = sn;
	}
	public String getMsgString() {
		return msgString;
	}
	public void setMsgString(String msgString) {
		this.msgString = msgString;
	}
	public int getSendCount() {
		return SendCount;
	}
	public void setSendCount() {
		this.SendCount ++;
	}
	public String getSERVER_HOST() {
		return SERVER_HOST;
	}
	public void setSERVER_HOST(String sERVER_HOST) {
		SERVER_HOST = sERVER_HOST;
	}
	public int getDelayTime() {
		return DelayTime;
	}
	/**
	 * Returns this so calls can be chained, e.g. new SendMessageInfo(sn, msg, host,
	 * port).setDelayTime(3000).
	 */
	public SendMessageInfo setDelayTime(int delayTime) {
		this.DelayTime = delayTime;
		return this;
	}
	public int getSERVER_PORT() {
		return SERVER_PORT;
	}
	public void setSERVER_PORT(int sERVER_PORT) {
		SERVER_PORT = sERVER_PORT;
	}
	public String getSN() {
		return SN;
	}
	public void setSN(String sN) {
		SN = sN;
	}
	public SendMessageInfo setDelay(int time){
		Delay = time;
		return this;
	}
	public int getDelay(){
		return Delay;
	}
}
