/*
 * Each packet is Base64 with one character stripped from each end; its first 16 bytes give the SN
 * that decodes the rest. Learning alternates per SN: a first 0000400000 arms, the next returns a
 * random 8-byte code, and the learned codes are shared by all SNs. The serving thread writes state
 * while tests read it, hence the concurrent collections.
 */
package cn.torritix.stubs;

import cn.dalmera.function.Base64;
import cn.dalmera.function.DataDealWith;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the relay server that commands the plugs (a server that commands other machines,
 * not rebuilt): UDP on loopback, packets in DataDealWith's format with key 123456. It keeps each
 * plug's on/off state and the infrared codes it has learned:
 * 0000310003000000 queries (800031000100 on, 800031000101 off);
 * 0000800003000000 / 0000800003000100 and 00008000020000 / 00008000020001 switch on / off
 * (8000800000 and 00 on or 01 off);
 * 0000400000 learns (8000400000 while waiting, then 80004001 and a new code);
 * 00004100 and a code sends it (8000410000 for a learned code, 8000410001 otherwise).
 */
public class RelayServer extends UdpStandIn {
	public static final String KEY = "123456";

	private final Map<String, Boolean> on = new ConcurrentHashMap<String, Boolean>();
	private final Set<String> waitingToLearn = ConcurrentHashMap.newKeySet();
	private final Set<String> codes = ConcurrentHashMap.newKeySet();
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private final SecureRandom random = new SecureRandom();

	public RelayServer(int port) throws IOException {
		super(port);
		start("relay-server");
	}

	/** Whether the plug with this SN (12 or 32 hex digits) is on. */
	public boolean isOn(String sn) {
		Boolean state = on.get(pad(sn));
		return state != null && state;
	}

	/** The commands received, in hex, oldest first. */
	public List<String> received() {
		return received;
	}

	private static String pad(String sn) {
		return "00000000000000000000000000000000".substring(sn.length()) + sn;
	}

	@Override
	String reply(String text) throws IOException {
		// The SN stands unencrypted in the first 16 bytes of the package.
		byte[] raw = Base64.decode(text.substring(1, text.length() - 1));
		String sn = DataDealWith.BytesToHexString(raw, 0, 16);
		byte[] cmd = DataDealWith.decodePackage(sn, KEY, text.getBytes(StandardCharsets.US_ASCII));
		if (cmd.length == 0) {
			return null;
		}
		String hex = DataDealWith.BytesToHexString(cmd, 0, cmd.length);
		received.add(hex);
		String answer = answer(sn, hex);
		return answer == null ? null : DataDealWith.createPackage(sn, KEY, DataDealWith.HexStringToBytes(answer));
	}

	private String answer(String sn, String cmd) {
		if (cmd.equals("0000310003000000")) {
			return isOn(sn) ? "800031000100" : "800031000101";
		}
		if (cmd.equals("0000800003000000") || cmd.equals("00008000020000")) {
			on.put(sn, true);
			return "800080000000";
		}
		if (cmd.equals("0000800003000100") || cmd.equals("00008000020001")) {
			on.put(sn, false);
			return "800080000001";
		}
		if (cmd.equals("0000400000")) {
			if (waitingToLearn.remove(sn)) {
				byte[] code = new byte[8];
				random.nextBytes(code);
				String learned = DataDealWith.BytesToHexString(code, 0, code.length);
				codes.add(learned);
				return "80004001" + learned;
			}
			waitingToLearn.add(sn);
			return "8000400000";
		}
		if (cmd.startsWith("00004100")) {
			return codes.contains(cmd.substring(8)) ? "8000410000" : "8000410001";
		}
		return null;
	}
}
