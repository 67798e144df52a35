/*
 * Any command other than sysinfo, setnetconn or setwificonf gets no reply. A setwificonf missing
 * the nested Response, Station and Connect_Station keys gets the fail flag.
 */
package cn.torritix.stubs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the plug's own access-point API (a device, not rebuilt): a UDP server on loopback
 * that answers "sysinfo" with its MAC address, answers "setnetconn=…" with success when it carries
 * JSON, and takes the home network's name and password from "setwificonf=…" without answering.
 */
public class PlugAccessPoint extends UdpStandIn {
	private final String mac;
	private volatile String ssid;
	private volatile String password;

	public PlugAccessPoint(int port, String mac) throws IOException {
		super(port);
		this.mac = mac;
		start("plug-access-point");
	}

	/** The home network's name from the last setwificonf, or null. */
	public String getSsid() {
		return ssid;
	}

	/** The home network's password from the last setwificonf, or null. */
	public String getPassword() {
		return password;
	}

	@Override
	String reply(String cmd) {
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
}
