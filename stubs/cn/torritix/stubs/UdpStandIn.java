/*
 * serve() reuses one 4096-byte buffer, so longer datagrams are cut short. It trims the text, stops
 * once close() shuts the socket, and answers nothing when reply() throws.
 */
package cn.torritix.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * What the UDP stand-ins share: a socket on loopback and a daemon thread that hands each packet's
 * text to reply() and sends back what it returns (nothing for null).
 */
abstract class UdpStandIn implements Closeable {
	private final DatagramSocket socket;

	UdpStandIn(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	/** Starts answering; a subclass calls it last in its constructor, once its own fields are set. */
	void start(String name) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** The answer to one packet's text, or null for none. */
	abstract String reply(String text) throws IOException;

	public int getPort() {
		return socket.getLocalPort();
	}

	private void serve() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				String answer = reply(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim());
				if (answer != null) {
					byte[] out = answer.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				if (socket.isClosed()) {
					return;
				}
			} catch (RuntimeException e) {
				// not a request this stand-in reads: no answer
			}
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
