/*
 * Fires a single SendMessageInfo as one UDP datagram on a background thread, without waiting for a
 * reply. One socket is made in the constructor; it is closed after each successful send and
 * reopened at the start of the next. On an I/O failure the thread waits 1 s and calls Send again
 * while the attempt count allows.
 */
package cn.dalmera.function;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ReceiverUDP {
	private DatagramSocket socket;
	/**
	 * Since the send count starts at 1, a message gets at most three attempts.
	 */
	private int MaxSendCount = 3;

	public ReceiverUDP() {
		try {
			socket = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void Send(final SendMessageInfo messageInfo){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If socket creation failed in the constructor, every Send does nothing.
				if(socket != null){
					try {
						if(socket.isClosed()){
							socket = new DatagramSocket();
						}
						byte[] sbuff = messageInfo.getMsgString().getBytes();
						DatagramPacket sPacket = new DatagramPacket(sbuff, sbuff.length, InetAddress.getByName(messageInfo.getSERVER_HOST()), messageInfo.getSERVER_PORT());
						socket.send(sPacket);
						Log.e("dalmera", messageInfo.getMsgString()+"");
						socket.close();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						Log.e("dalmera", "");
						if(messageInfo.getSendCount() < MaxSendCount){
							messageInfo.setSendCount();
							Send(messageInfo);
						}
					}	
				}
			}
		}).start();
	}
}
