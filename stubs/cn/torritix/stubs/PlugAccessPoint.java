package cn.torritix.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the plug's own access-point API (a device, not rebuilt): a UDP server on loopback
 * that answers "sysinfo" with its MAC address, answers "setnetconn=…" with success when it carries
 * JSON, and takes the home network's name and password from "setwificonf=…" without answering.
 */
public class PlugAccessPoint implements Closeable {
	private final DatagramSocket socket;
	private final String mac;
	private volatile String ssid;
	private volatile String password;

	public PlugAccessPoint(int port, String mac) throws IOException {
		this.mac = mac;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "plug-access-point");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The home network's name from the last setwificonf, or null. */
	public String getSsid() {
		return ssid;
	}

	/** The home network's password from the last setwificonf, or null. */
	public String getPassword() {
		return password;
	}

	private void serve() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			String answer = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim());
			if (answer != null) {
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				try {
					socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
				} catch (IOException e) {
					return;
				}
			}
		}
	}

	private String answer(String cmd) {
		if (cmd.equals("sysinfo")) {
			return "{\"Response\":{\"Device\":{\"macaddress\":\"" + mac + "\"}}}";
		}
		try {
			if (cmd.startsWith("setnetconn=")) {
				new JSONObject(cmd.substring("setnetconn=".length()));
				return "{\"Response\":{\"Result\":{\"flag\":\"success\"}}}";
			}
			if (cmd.startsWith("setwificonf=")) {
				JSONObject station = new JSONObject(cmd.substring("setwificonf=".length()))
						.getJSONObject("Response").getJSONObject("Station").getJSONObject("Connect_Station");
				ssid = station.getString("ssid");
				password = station.getString("password");
			}
		} catch (JSONException e) {
			return "{\"Response\":{\"Result\":{\"flag\":\"fail\"}}}";
		}
		return null;
	}

	@Override
	public void close() {
		socket.close();
	}
}
