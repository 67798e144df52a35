/*
 * Queues outgoing UDP requests and sends them one at a time, each attempt on its own new thread
 * with its own socket, waiting for one reply before moving on. The head of the queue is the
 * request in flight: it is removed after it is answered, after its host cannot be resolved, or
 * after its attempts run out, and then send() is started again for the next request. Replies and
 * final timeouts are posted to the Handler with what 1 or 2 and a Bundle holding sn, msg, cmd and
 * port. IsBusy keeps sendMessage from starting a second chain, and CancelSend ends the running
 * chain by closing its socket.
 */
package cn.dalmera.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DalmeRaUDP {
	/**
	 * Latest attempt's socket, kept in a field so CancelSend can close it from another thread and
	 * unblock receive.
	 */
	private DatagramSocket socket;
	private DatagramPacket sendPacket;
	private DatagramPacket revPacket;
	private ConnectivityManager connectivityManager;
	private byte[] rbuff;
	private ArrayList<SendMessageInfo> MessageQueue;
	/**
	 * Compared with the request's send count, which starts at 1, so a value of 3 gives three
	 * attempts before a what=2 report.
	 */
	private int MaxSendCount;
	private Handler mHandler;
	private String KEY = "123456";
	/**
	 * True while a worker chain is running; it is read on the caller's thread in sendMessage and
	 * written by worker threads.
	 */
	private volatile boolean IsBusy = false;
	/**
	 * Set by CancelSend so that the exception thrown by the closed socket stops the chain instead
	 * of retrying; the worker that sees it resets it.
	 */
	private boolean Cancel = false;
	public DalmeRaUDP(Context mContext, int maxsendcount, Handler mHandler) {
		connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.MaxSendCount = maxsendcount;
		this.mHandler = mHandler;
		MessageQueue = new ArrayList<SendMessageInfo>();
	}

	/**
	 * 发送消息
	 * */
	public synchronized void sendMessage(SendMessageInfo messageInfo){
		MessageQueue.add(messageInfo);
		// Starts a chain only when idle; a running chain still picks up the new request because it
		// checks the queue size after each message.
		if(!IsBusy){
			IsBusy = true;
			send();
		}
	}
	
	/**
	 * 调用发送
	 * */
	private void send(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(MessageQueue.size() == 0){
					IsBusy = false;
				}else{
					IsBusy = true;
					DatagramSocket mSocket = null;
					try {
						// Each attempt gets a fresh socket, kept in the field for CancelSend and
						// in a local variable for the finally block.
						socket = mSocket = new DatagramSocket();
						// The timeout comes from the head's DelayTime, 5000 ms by default; when it
						// expires, receive throws an IOException that leads to the retry branch.
						socket.setSoTimeout(MessageQueue.get(0).getDelayTime());
						byte[] sendbuff = MessageQueue.get(0).getMsgString().getBytes();
						// Replies longer than 1024 bytes are truncated, and trim() strips the
						// unused zero bytes left in the buffer.
						rbuff = new byte[1024];
						sendPacket = new DatagramPacket(sendbuff, sendbuff.length, InetAddress.getByName(MessageQueue.get(0).getSERVER_HOST()), MessageQueue.get(0).getSERVER_PORT());
						socket.send(sendPacket);
						Log.e("", MessageQueue.get(0).getSN() + " 数据发送成功");
						revPacket = new DatagramPacket(rbuff, rbuff.length);
						socket.receive(revPacket);
						
						if(mHandler != null){
							Message message = new Message();
							message.what = 1;
							Bundle mBundle = new Bundle();
							if(MessageQueue.size() > 0){
								mBundle.putString("sn", MessageQueue.get(0).getSN());
								// Replies on port 1329 go through DataDealWith.decodePackage with
								// the serial number and KEY and are sent hex-encoded with an empty
								// cmd; replies on other ports are sent as text, with cmd echoing
								// the request.
								if(MessageQueue.get(0).getSERVER_PORT() == 1329){
									byte[] tmp = DataDealWith.decodePackage(MessageQueue.get(0).getSN(),KEY, new String(revPacket.getData()).trim().getBytes());
									mBundle.putString("msg", DataDealWith.BytesToHexString(tmp,0,tmp.length));
									mBundle.putString("cmd", "");
								}else{
									mBundle.putString("msg", new String(revPacket.getData()).trim());
									mBundle.putString("cmd", MessageQueue.get(0).getMsgString());
								}
								
							}
							mBundle.putInt("port", MessageQueue.get(0).getSERVER_PORT());
							message.setData(mBundle);
							mHandler.sendMessage(message);
						}
						if(MessageQueue.size() > 0){
							MessageQueue.remove(0);
						}
						if(MessageQueue.size() > 0){  
							send();
						}else{
							IsBusy = false;
						}
					} catch (SocketException e) {
						e.printStackTrace();
						if(Cancel){
							Log.e("", "");
							Cancel = false;
							IsBusy = false;
						}else{
							Log.e("", "");
							try {
								Log.e("", "系统将在 1s 后重建udp发送");
								Thread.sleep(1000);
								send();
							} catch (Exception e2) {
							}
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
						Log.e("", "发送目的IP错误!");
						if(MessageQueue.size() == 0){
							IsBusy = false;
						}else{
							MessageQueue.remove(0);
							send();
						}
					} catch (IOException e) {
						e.printStackTrace();
						if(Cancel){
							Cancel = false;
							IsBusy = false;
						}else{
							Log.e("", MessageQueue.get(0).getSN() + " 发送数据超时");
							// With MaxSendCount 3, the counts go 1 to 2 to 3, and then 3 < 3
							// fails, so the request is reported as what=2 and dropped.
							if(MessageQueue.get(0).getSendCount() < MaxSendCount){
								MessageQueue.get(0).setSendCount();
								send();
							}else{
								if(MessageQueue.size() == 0){
									IsBusy = false;
								}else{
									if(mHandler != null){
										Message msg = new Message();
										msg.what = 2;
										Bundle mBundle = new Bundle();
										mBundle.putString("sn", MessageQueue.get(0).getSN());
										mBundle.putString("msg", "");
										mBundle.putString("cmd", MessageQueue.get(0).getMsgString());
										mBundle.putInt("port", MessageQueue.get(0).getSERVER_PORT());
										msg.setData(mBundle);
										mHandler.sendMessage(msg);
									}
									MessageQueue.remove(0);
									if(MessageQueue.size() > 0){
										send();
									}else{
										IsBusy = false;
									}									
								}								
							}							
						}						
					} finally {
						// Closes only this attempt's socket; any retry or next request runs on a
						// new thread with a new socket.
						if(mSocket != null){
							mSocket.close();
						}
					}
				}
			}			
		}).start();
	}
	
	/**
	 * Returns false when there is no active network, otherwise the active network's availability.
	 */
	public boolean NetworkConnection(){
		NetworkInfo info=connectivityManager.getActiveNetworkInfo();  
		if(info==null){  
		    return false;  
		}
		return info.isAvailable();
	}
	
	public boolean IsWIFI(){
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();  
	}
	
	public void CancelSend(){
		// The flag is set before the socket is closed so the worker's exception handler sees it,
		// and the queue is cleared so nothing further is sent.
		Cancel = true;
		MessageQueue.clear();
		if(socket != null){
			socket.close();
		}		
	}
}
