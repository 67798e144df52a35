/*
 * Wraps the system WifiManager and caches its answers in fields. Connection info is read in the
 * constructor and again only when getConnection is called. Scan results are read only in
 * startScan, and saved networks only in getConfiguration. So getSSID, getWifiList and
 * connectConfiguration see whatever the last of those calls stored, and connectConfiguration does
 * nothing until getConfiguration has run at least once.
 */
package cn.dalmera.function;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WifiManager 的辅助类：当前连接、扫描、添加并连接网络、已保存的网络和 WifiLock
 */
public class DalmeRaWifiHelp {
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;
	private List<WifiConfiguration> mWifiConfiguration;
	private WifiManager.WifiLock mWifiLock;

	public DalmeRaWifiHelp(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The lock is created here but never acquired by this class; callers get it from getLock.
		mWifiLock = mWifiManager.createWifiLock("dalmera");
		getConnection();
	}

	/**
	 * 读取当前连接
	 */
	public void getConnection() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的 SSID，未连接时为 null
	 */
	public String getSSID() {
		// WifiInfo reports networkId -1 when no network is attached.
		if (mWifiInfo == null || mWifiInfo.getNetworkId() == -1) {
			return null;
		}
		return mWifiInfo.getSSID();
	}

	/**
	 * WIFI 状态，WifiManager.WIFI_STATE_ENABLED 为已打开
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void startScan() {
		mWifiManager.startScan();
		// startScan only requests a scan, so getScanResults returns what the system holds right
		// now, which may come from an earlier scan.
		mWifiList = mWifiManager.getScanResults();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	/**
	 * type 3 为 WPA，其余为无密码
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a plain-text SSID and pre-shared key wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * 添加网络并连接
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// The second argument, true, disables the other saved networks so that this one is the
		// network tried.
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * 已保存的网络
	 */
	public List<WifiConfiguration> getConfiguration() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
		return mWifiConfiguration;
	}

	/**
	 * 连接已保存的第 index 个网络
	 */
	public void connectConfiguration(int index) {
		// Returns quietly when getConfiguration has not yet run or index is past the end of the
		// cached list.
		if (mWifiConfiguration == null || index >= mWifiConfiguration.size()) {
			return;
		}
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}

	public WifiManager.WifiLock getLock() {
		return mWifiLock;
	}
}
