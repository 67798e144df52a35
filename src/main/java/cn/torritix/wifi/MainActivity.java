/*
 * Runs the main screen of a plug-control app, which swaps three panels inside one container: a
 * device list loaded from the BUTTON table, a control panel for the selected plug, and a setup
 * panel that adds a new plug. Setup starts at the setup button. It scans wifi, joins the device's
 * own network, and NetworkConnectChangedReceiver then sends sysinfo. mHandler answers that reply
 * with setnetconn, answers the next with setwificonf, and then rejoins the user's network. Control
 * commands go out through the shared mDalmeRaUDP, and replies come back as messages to mHandler,
 * which updates IS_OPEN, the power icon and the selected ButtonList. Several helpers are static
 * fields, so they can be reached without an activity instance.
 */
package cn.torritix.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmera.adapter.ButtonList;
import cn.dalmera.adapter.ButtonListAdapter;
import cn.dalmera.function.DalmeRaSQL;
import cn.dalmera.function.DalmeRaUDP;
import cn.dalmera.function.DalmeRaWifiHelp;
import cn.dalmera.function.ReceiverUDP;
import cn.dalmera.function.SendMessageInfo;
import cn.dalmera.weiget.ButtonListMenuClickListener;
import cn.dalmera.weiget.ButtonListSelectListener;
import cn.dalmera.weiget.CheckBoxImage;
import cn.dalmera.weiget.CustomDialog;

import com.brarilix.alarm.AlarmClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns every panel, and the three navigation buttons share this class's onTouch.
 */
public class MainActivity extends Activity implements View.OnTouchListener {
	/**
	 * Unquoted SSID of the device network that WiFiList found. setBtnonclick sets it to null
	 * before scanning, so a value from an earlier scan does not drive that attempt.
	 * NetworkConnectChangedReceiver compares the connected SSID against it.
	 */
	public static String ssidString;
	private RelativeLayout MainContext;

	// 当前布局控件
	public static DalmeRaUDP mDalmeRaUDP;
	private Vibrator vibrator;
	/**
	 * Device picked in the list. ItemSelect sets it, and the power button, the name edit button
	 * and mHandler read it, so it stays null until a plug has been selected.
	 */
	public static ButtonList mButtonList;
	private TextView Main_Title;
	private View Main_View;
	private ImageButton Btn_set;
	private ImageButton Btn_list;
	private ImageButton Btn_control;
	private ImageView Btn_function;
	private RelativeLayout main_Control;
	private RelativeLayout main_Set;
	private ListView main_ListView;
	/**
	 * View id of the selected navigation tab. onTouch ignores touches on this id, and
	 * updatebackground uses it to clear the old tab's highlight.
	 */
	private int LastID = 0;
	public String mywifiname;
	private ButtonListAdapter mButtonListAdapter;
	private ReceiverUDP receiverUDP;
	/**
	 * Registered while joining a device network. setBtnonclick and onDestroy unregister it before
	 * anything else.
	 */
	private BroadcastReceiver mReceiver;// 监听wifi状态
	public static CheckBoxImage Control_stat;

	// 动态菜单
	private CustomDialog menuDialog;

	private ListView menuView;
	private ArrayList<String> menuArrayList;
	private ArrayAdapter<String> menuAdapter;

	// 装载控件区域
	private ImageView Control_Btn;
	public static CustomDialog mCustomDialog;
	private List<ScanResult> mList;

	/**
	 * Last known plug state. 1 and 0 choose the off or on power icon and which toggle string the
	 * power button sends; 2 marks a status query that timed out.
	 */
	private int IS_OPEN = 0;
	private EditText Control_name;
	private EditText Control_countdownminute;
	private EditText Control_countdown;
	private Button Control_Lock;
	private int countdownminute;
	private int countdown;
	/**
	 * Milliseconds until the countdown alarm, computed from the two countdown fields in
	 * control_Lock_onClick.
	 */
	private int delayTime;
	private ImageView Control_editBtn;

	// 编辑区域
	private Boolean is_edit = false;

	/**
	 * Endpoint for the sysinfo, setnetconn and setwificonf messages, which are sent while the
	 * phone is on the device's own network.
	 */
	public static String SERVER_HOST = "192.168.4.1";
	public static int SERVER_PORT = 8268;

	/**
	 * Endpoint for plug commands and infrared queries. mHandler recognises the replies by the port
	 * number 1329 carried in the message bundle.
	 */
	public static String MYHOME_HOST = "myhome.example";
	public static int MYHOME_PORT = 1329;
	String StringSpinnerSelectedIinfraredType;

	/**
	 * Twenty-character prefix that is put in front of the adjusted MAC when setnetconn is
	 * addressed; it is also the address used when a timed-out infrared query is resent.
	 */
	private String SN = "00000000000000000000";
	/**
	 * Kept between calls so isInside does not allocate a new Rect on every move event.
	 */
	private Rect mRect;

	// 自动更新变量
	private boolean isUpdate = true;
	public static DalmeRaWifiHelp mDalmeRaWifiHelp;

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Either receiver may never have been registered, or may already have been removed, and
		// unregisterReceiver throws in that case. Each call therefore has its own empty catch, so
		// a failure on the first still lets the second run.
		try {

			unregisterReceiver(mMyReceiver);
		} catch (Exception ex) {
		}
		try {

			unregisterReceiver(mReceiver);
		} catch (Exception ex) {
		}

	}

	// 监听初始化
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All three panels are built up front and added to MainContext. From then on, switching
		// panels only toggles GONE and VISIBLE on these same three views.
		super.onCreate(savedInstanceState);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		this.setContentView(R.layout.mainactivity);

		// 装载控件
		Main_Title = (TextView) findViewById(R.id.main_title);
		Btn_set = (ImageButton) findViewById(R.id.main_set);
		Btn_control = (ImageButton) findViewById(R.id.main_control);
		Btn_list = (ImageButton) findViewById(R.id.main_list);
		Btn_function = (ImageView) findViewById(R.id.btn_function);
		MainContext = (RelativeLayout) findViewById(R.id.Main_Context);

		mDalmeRaWifiHelp = new DalmeRaWifiHelp(MainActivity.this);

		Btn_set.setOnTouchListener(MainActivity.this);
		Btn_control.setOnTouchListener(MainActivity.this);
		Btn_list.setOnTouchListener(MainActivity.this);
		Btn_function.setOnTouchListener(mOnTouchListener);

		mDalmeRaSQL = new DalmeRaSQL(this, "database", 2);
		// mHandler is passed in here, so replies, timeouts and unreachable-device notices from
		// this helper arrive there as what 1, 2 and 4.
		mDalmeRaUDP = new DalmeRaUDP(MainActivity.this, 3, mHandler);
		main_ListView = (ListView) View.inflate(MainActivity.this, R.layout.layout_list, null);
		main_Control = (RelativeLayout) View.inflate(MainActivity.this, R.layout.layout_control, null);
		main_Set = (RelativeLayout) View.inflate(MainActivity.this, R.layout.layout_set, null);

		Button mButton = (Button) main_Set.findViewById(R.id.set_select);
		mButton.setOnClickListener(setBtnonclick);
		// 装载列表
		mButtonListAdapter = new ButtonListAdapter(this, main_ListView);
		mButtonListAdapter.setButtonListMenuClickListener(menuClickListener);
		main_ListView.setAdapter(mButtonListAdapter);
		// Each BUTTON row becomes one list entry. Type 1 entries are queried for plug status when
		// selected; every other type opens InfraredActivity.
		SQLiteDatabase mSqLiteDatabase = mDalmeRaSQL.getReadableDatabase();
		Cursor mCursor = mSqLiteDatabase.rawQuery("select * from BUTTON", null);
		while (mCursor.moveToNext()) {
			mButtonListAdapter.addButton(new ButtonList(mCursor.getInt(mCursor
					.getColumnIndex("ID")), mCursor.getString(mCursor
					.getColumnIndex("NAME")), mCursor.getString(mCursor
					.getColumnIndex("SN")), mCursor.getString(mCursor
					.getColumnIndex("KEY")), mCursor.getInt(mCursor
					.getColumnIndex("STATUS")), mCursor.getInt(mCursor
					.getColumnIndex("TYPE"))));
		}
		mButtonListAdapter.setItemSelectListener(mButtonListSelectListener);

		// 使控制与列表的规格大小统一
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The same LayoutParams object goes to all three panels, so they fill and centre in
		// MainContext in the same way.
		main_Control.setLayoutParams(mLayoutParams);
		main_Set.setLayoutParams(mLayoutParams);
		main_ListView.setLayoutParams(mLayoutParams);

		// 装载控制界面变量

		Control_Btn = (ImageView) main_Control
				.findViewById(R.id.Main_Control_Btn);
		Control_Btn.setOnTouchListener(controlTouchListener);
		Control_name = (EditText) main_Control.findViewById(R.id.control_name);
		Control_editBtn = (ImageView) main_Control
				.findViewById(R.id.control_edit);
		Control_editBtn.setOnTouchListener(control_editBtn_onTouch);

		Control_countdownminute = (EditText) main_Control
				.findViewById(R.id.control_countdownminute);
		Control_countdown = (EditText) main_Control
				.findViewById(R.id.control_countdown);
		Control_stat = (CheckBoxImage) main_Control
				.findViewById(R.id.control_stat);
		Control_Lock = (Button) main_Control.findViewById(R.id.control_Lock);
		Control_Lock.setOnClickListener(control_Lock_onClick);
		MainContext.addView(main_Control);
		MainContext.addView(main_ListView);
		MainContext.addView(main_Set);

		mCustomDialog = new CustomDialog(this, mDalmeRaUDP);
		mCustomDialog.setcancelbtnclick(cancelClickListener);

		// 判断 界面如何显示
		if (mButtonListAdapter.getCount() != 0) {
			Main_Title.setText("设备列表");
			Main_View = main_ListView;
			Btn_list.setBackgroundResource(R.drawable.navigation_right_select);
			Btn_set.setBackgroundResource(R.drawable.navigation_left_normal);
			LastID = R.id.main_list;
		} else {
			// 设备配置页面默认使用上次的wifi和密码
			setwifipassword();
			Main_Title.setText("设备配置");
			Main_View = main_Set;
			Btn_set.setBackgroundResource(R.drawable.navigation_left_select);
			LastID = R.id.main_set;
		}

		// The panel chosen above is the only one made visible here.
		Main_View.setVisibility(View.VISIBLE);
		// 动态菜单
		menuArrayList = new ArrayList<String>();
		menuDialog = new CustomDialog(this);
		menuView = new ListView(this);
		menuArrayList.add("定时管理");
		menuArrayList.add("关于");
		menuAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_listviewadapter, menuArrayList);
		menuView.setAdapter(menuAdapter);
		menuDialog.addView(menuView);
		menuDialog.setTitle("智慧家园菜单");
		menuDialog.setHeiight(101.0f);
		menuView.setOnItemClickListener(menuItemClickListener);
		// The menu's confirm button leads to exitActivity, which still asks for confirmation
		// before the app quits.
		menuDialog.setconfirmBtnclick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuDialog.cancel();
				exitActivity();
			}
		});

	}

	/**
	 * 没有wifi联接时弹出对话框，用于点击转到wifi设置界面
	 */
	private void openWifiDialog() {
		// The neutral button only dismisses the dialog. The positive button opens the system wifi
		// settings, and when the user comes back onStart runs again and refreshes the setup
		// fields.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("本应用配置设备需要连接wifi")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 跳转到系统的wifi设置界面
								startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS)); // 进入手机中的wifi设置界面
							}
						})
				.setNeutralButton("忽略",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).create();
		alertDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible. It reloads the saved password and shows the
		// current SSID on the setup panel unless that SSID holds the device marker. On a network
		// that is not one of the listed public ones, it runs the update check once per instance.
		// Any exception in this block goes to the catch below, which fills the setup panel again.
		super.onStart();

		try {
			{

				setwifipassword();
				// 页面切换到设置，马上发现上次使用的wifi
				mDalmeRaWifiHelp.getConnection();
				mywifiname = mDalmeRaWifiHelp.getSSID()
						.replaceAll("\"", "");
				if (Main_View == main_Set) {
					// 如果发现wifi是设备自己的ssid，为防止误连，仍要选择相连的wifi
					if (this.mDalmeRaUDP.IsWIFI()
							&& -1 == mDalmeRaWifiHelp.getSSID()
									.replaceAll("\"", "").indexOf("EPOWER")) {
						((Button) main_Set.findViewById(R.id.set_wifiname))
								.setText(mDalmeRaWifiHelp.getSSID()
										.replaceAll("\"", ""));
						((TextView) main_Set.findViewById(R.id.set_message))
								.setText("");
					}
				}
				if (this.mDalmeRaUDP.IsWIFI()
						&& mDalmeRaWifiHelp.getSSID().replaceAll("\"", "") != null
						&& !mDalmeRaWifiHelp.getSSID().replaceAll("\"", "")
								.equals("")) {

					// 如果发现wifi是设备自己的ssid，为防止误连，仍要选择相连的wifi
					mywifiname = this.mDalmeRaWifiHelp.getSSID().replaceAll(
							"\"", "");
					// A device network is left alone. Names that match the listed public hotspots,
					// compared in upper case, only get a warning toast. Any other network allows
					// the update check.
					if (mywifiname.length() > 6
							&& mywifiname.substring(0, 6).equals("EPOWER")) {
						// 什么都不做
					} else if (mywifiname.toUpperCase().equals("CMCC")
							|| mywifiname.toUpperCase().equals("CMEE-EDU")
							|| mywifiname.toUpperCase().equals("CMCC-AUTO")
							|| mywifiname.toUpperCase().equals("CHINANET")
							|| mywifiname.toUpperCase().equals("IWIFI-FREE")
							|| mywifiname.toUpperCase().equals("CHINAUNICOM")) {

						Toast.makeText(MainActivity.this, "当前网络为公共wifi，建议连接常用wifi来进行配置",
								Toast.LENGTH_LONG).show();
					} else {
						// isUpdate is cleared after the first check, so later returns to this
						// activity do not check again.
						if (isUpdate) {
							// 软件更新
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
								StrictMode.setThreadPolicy(policy);
							}
							UpdateManager manager = new UpdateManager(this);
							// 检查软件更新
							manager.checkUpdate();
							isUpdate = false;
						}
					}
				} else {
					// Also reached when the phone is not on wifi or the SSID is empty.
					Toast.makeText(MainActivity.this, "应用更新未成功，请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			}

		} catch (Exception e) {
			// With wifi switched off, only a toast is shown. Otherwise the setup panel is cleared,
			// or filled from the current SSID, the same way as on the normal path.
			if (mDalmeRaWifiHelp.checkState() != WifiManager.WIFI_STATE_ENABLED) {
				Toast.makeText(MainActivity.this, "当前wifi关闭,如果想配置设备，请打开wifi",
						Toast.LENGTH_SHORT).show();
			} else {

				mDalmeRaWifiHelp.getConnection();
				// wifi状态，获取DHCP，运行状态，密码
				// 运行异常 直接再次设置
				try {
					setwifipassword();
					if (mDalmeRaWifiHelp.getSSID().replaceAll("\"", "") == null
							|| mDalmeRaWifiHelp.getSSID().replaceAll("\"", "")
									.equals("")
							|| -1 != mDalmeRaWifiHelp.getSSID()
									.replaceAll("\"", "").indexOf("EPOWER")) {
						((TextView) main_Set.findViewById(R.id.set_message))
								.setText("请先连接至您的WIFI");
						((Button) main_Set.findViewById(R.id.set_wifiname))
								.setText("");

					} else {
						mywifiname = mDalmeRaWifiHelp.getSSID().replaceAll(
								"\"", "");
						// When the phone is on a device network, the name is cleared and the user
						// is offered the wifi settings to switch back.
						if (mywifiname.length() > 6
								&& mywifiname.substring(0, 6).equals("EPOWER")) {
							mywifiname = "";
							// 提示切换回别的网络
							openWifiDialog();

						} else {
							((Button) main_Set.findViewById(R.id.set_wifiname))
									.setText(mywifiname.replaceAll("\"", ""));
							((TextView) main_Set.findViewById(R.id.set_message))
									.setText("");
						}
					}

				} catch (Exception e1) {
					Toast.makeText(MainActivity.this, "当前WiFi连接错误，请检查WiFi",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	// 菜单按钮的触摸事件，抬起时弹出动态菜单
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Down shows the pressed look. An up inside the view rebuilds the menu for the visible
			// panel: the setup and list panels get only the about entry at height 51, and the
			// control panel gets three entries at height 151.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.drop_n);
				break;
			case MotionEvent.ACTION_UP:
				if (isInside(v, (int) event.getRawX(), (int) event.getRawY())
						&& event.getAction() == MotionEvent.ACTION_UP) {
					menuArrayList.clear();

					if (Main_View == main_Set) {
						menuArrayList.add("关于");
						menuDialog.setHeiight(51);
					} else if (Main_View == main_ListView) {
						menuArrayList.add("关于");
						menuDialog.setHeiight(51);
					} else {
						menuArrayList.add("情景");
						menuArrayList.add("定时管理");
						menuArrayList.add("关于");
						menuDialog.setHeiight(151.0f);
					}
					// menuArrayList is the adapter's backing list and was changed in place, so the
					// adapter must be told before the dialog shows.
					menuAdapter.notifyDataSetChanged();
					menuDialog.show();
					v.setBackgroundResource(R.drawable.drop_p);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInside(v, (int) event.getRawX(), (int) event.getRawY())) {
					v.setBackgroundResource(R.drawable.drop_p);
				}
				break;
			}// 检测离开 如果离开 改回原背景
			return true;
		}
	};
	/**
	 * Shared database helper created in onCreate. The rename and delete paths write through it.
	 */
	public static DalmeRaSQL mDalmeRaSQL;

	/* ------------------------------------------------ Handler区域 */
	Handler handler = new Handler() {
		// Sends the command chosen by the Control_stat checkbox to the selected device; checked
		// sends the same string the power button sends when IS_OPEN is 0. It then shows the
		// waiting dialog. mButtonList must already be set. Like every send in this class, the send
		// is wrapped in acquire and release of the helper's lock.
		public void handleMessage(Message msg) {
			mDalmeRaWifiHelp.getLock().acquire();
			if (Control_stat.isChecked()) {
				mDalmeRaUDP.sendMessage(new SendMessageInfo(mButtonList.getSN(),
						"0000800003000000", MYHOME_HOST, MYHOME_PORT));
			} else {
				mDalmeRaUDP.sendMessage(new SendMessageInfo(mButtonList.getSN(),
						"0000800003000100", MYHOME_HOST, MYHOME_PORT));
			}
			mDalmeRaWifiHelp.getLock().release();
			mButtonList.setStatus(IS_OPEN);
			mCustomDialog.setcancelBtnText("取消");
			mCustomDialog.showrotation();
			mCustomDialog.setMessage(null);

			Toast.makeText(MainActivity.this, "倒计时操作", Toast.LENGTH_SHORT)
					.show();
		}
	};

	// 设置界面
	private View.OnClickListener setBtnonclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A receiver left over from an earlier attempt is removed first, so repeated taps do
			// not stack registrations.
			try {

				unregisterReceiver(mMyReceiver);
			} catch (Exception ex) {
			}

			try {

				unregisterReceiver(mReceiver);
			} catch (Exception ex) {
			}
			// 设备配置页，如果未连接wifi，连接wifi并得到有效信息
			mDalmeRaWifiHelp.getConnection();

			// 运行异常 直接再次设置
			try {
				if (mDalmeRaWifiHelp.getSSID().replaceAll("\"", "") == null
						|| mDalmeRaWifiHelp.getSSID().replaceAll("\"", "")
								.equals("")) {
					openWifiDialog();
				}

				if (mDalmeRaUDP.IsWIFI()
						&& -1 == mDalmeRaWifiHelp.getSSID()
								.replaceAll("\"", "").indexOf("EPOWER")) {

					((Button) main_Set.findViewById(R.id.set_wifiname))
							.setText(mDalmeRaWifiHelp.getSSID().replaceAll(
									"\"", ""));
					((TextView) main_Set.findViewById(R.id.set_message))
							.setText("");

				}
			} catch (Exception e) {

			}

			// The name is read from the button text, which the block above may just have refreshed
			// from the current SSID. Quote marks are stripped from both fields.
			String wifinameString = ((Button) main_Set
					.findViewById(R.id.set_wifiname)).getText().toString()
					.replaceAll("\"", "");

			String wifipwd = ((TextView) main_Set
					.findViewById(R.id.set_wifipassword)).getText().toString()
					.replaceAll("\"", "");
			if (wifinameString.equals("")) {
				openWifiDialog();
			}
			// Both fields are required, so an empty password stops here with a message.
			if (wifinameString.equals("") || wifipwd.equals("")) {
				((TextView) main_Set.findViewById(R.id.set_message))
						.setText("请先填写WIFI账号密码");
			} else {
				if (mDalmeRaWifiHelp.checkState() != WifiManager.WIFI_STATE_ENABLED) {
					((TextView) main_Set.findViewById(R.id.set_message))
							.setText("您未打开WIFI,请先连接至路由器!");
				} else {

					// 保存成功上次的WiFi账号和密码
					SharedPreferences mSharedPreferences = getSharedPreferences(
							"wifiUser", Activity.MODE_PRIVATE);
					// The pair is saved before scanning, so setwifipassword can prefill this
					// password the next time the same SSID is connected.
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putString("wifi_id", wifinameString);
					mEditor.putString("wifi_password", wifipwd);
					mEditor.commit();

					// 开启定时器检查设备
					mCustomDialog.showrotation();
					// The dialog is given 60 as its maximum seconds for the whole search.
					mCustomDialog.setmaxSecond(60);
					mCustomDialog.setMessage("扫描设备中...");
					// Cleared so that only a device found by this scan counts, because WiFiList
					// writes ssidString only when it finds a match.
					MainActivity.ssidString = null;
					WiFiList();

					// Up to three scans run. The first is checked at once; the second and third
					// are each followed by a one-second sleep on the calling thread before
					// checking. The first scan that gives an SSID starting with the device marker
					// is the one joined. Example: nothing on scan one, found on scan two, so the
					// join starts about one second in.
					if (ssidString != null && !ssidString.equals("")) {
						if (ssidString.substring(0, 6).equals("EPOWER")) {
							try {

								// CreateWifiInfo gets the device SSID, a fixed password and type
								// 3, and addNetwork joins that network. The receiver registered
								// next sends sysinfo once the phone reports being connected to
								// that SSID.
								mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
										.CreateWifiInfo(ssidString,
												"12345678", 3));

								mCustomDialog
										.setMessage("正在等待插座返回数据,请稍候...");
								mCustomDialog.setcancelBtnText("取消");
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("");

								// 注册监听
								IntentFilter filter = new IntentFilter();
								filter.addAction("android.net.wifi.STATE_CHANGE");
								Log.e("dalmera", "开始监听");
								mReceiver = new NetworkConnectChangedReceiver();
								registerReceiver(mReceiver, filter);

							} catch (Exception e) {
								// The catch repeats the same steps, so a failure part-way through
								// is tried once more.
								mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
										.CreateWifiInfo(ssidString,
												"12345678", 3));
								mCustomDialog
										.setMessage("正在等待插座返回数据,请稍候...");
								mCustomDialog.setcancelBtnText("取消");
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("");

								// 注册监听
								IntentFilter filter = new IntentFilter();
								filter.addAction("android.net.wifi.STATE_CHANGE");
								Log.e("dalmera", "开始监听");
								mReceiver = new NetworkConnectChangedReceiver();
								registerReceiver(mReceiver, filter);
							}
						}
					}// 第一重 发现wifi
					else {
						WiFiList();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						if (ssidString != null && !ssidString.equals("")) {
							if (ssidString.substring(0, 6).equals("EPOWER")) {
								try {

									mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
											.CreateWifiInfo(ssidString,
													"12345678", 3));
									mCustomDialog
											.setMessage("正在等待插座返回数据,请稍候...");
									mCustomDialog.setcancelBtnText("取消");
									((TextView) main_Set
											.findViewById(R.id.set_message))
											.setText("");

									// 注册监听
									IntentFilter filter = new IntentFilter();
									filter.addAction("android.net.wifi.STATE_CHANGE");
									Log.e("dalmera", "开始监听");
									mReceiver = new NetworkConnectChangedReceiver();
									registerReceiver(mReceiver, filter);

								} catch (Exception e) {
									mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
											.CreateWifiInfo(ssidString,
													"12345678", 3));
									mCustomDialog
											.setMessage("正在等待插座返回数据,请稍候...");
									mCustomDialog.setcancelBtnText("取消");
									((TextView) main_Set
											.findViewById(R.id.set_message))
											.setText("");

									// 注册监听
									IntentFilter filter = new IntentFilter();
									filter.addAction("android.net.wifi.STATE_CHANGE");
									Log.e("dalmera", "开始监听");
									mReceiver = new NetworkConnectChangedReceiver();
									registerReceiver(mReceiver, filter);

								}
							}
						}// 第二重 发现wifi
						else {
							WiFiList();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (ssidString != null && !ssidString.equals("")) {
								if (ssidString.substring(0, 6).equals("EPOWER")) {
									try {

										mDalmeRaWifiHelp
												.addNetwork(mDalmeRaWifiHelp
														.CreateWifiInfo(
																ssidString,
																"12345678", 3));
										mCustomDialog
												.setMessage("正在等待插座返回数据,请稍候...");
										mCustomDialog.setcancelBtnText("取消");
										((TextView) main_Set
												.findViewById(R.id.set_message))
												.setText("");

										// 注册监听
										IntentFilter filter = new IntentFilter();
										filter.addAction("android.net.wifi.STATE_CHANGE");
										Log.e("dalmera", "开始监听");
										mReceiver = new NetworkConnectChangedReceiver();
										registerReceiver(mReceiver, filter);

									} catch (Exception e) {

										mDalmeRaWifiHelp
												.addNetwork(mDalmeRaWifiHelp
														.CreateWifiInfo(
																ssidString,
																"12345678", 3));
										mCustomDialog
												.setMessage("正在等待插座返回数据,请稍候...");
										mCustomDialog.setcancelBtnText("取消");
										((TextView) main_Set
												.findViewById(R.id.set_message))
												.setText("");

										// 注册监听
										IntentFilter filter = new IntentFilter();
										filter.addAction("android.net.wifi.STATE_CHANGE");
										Log.e("dalmera", "开始监听");
										mReceiver = new NetworkConnectChangedReceiver();
										registerReceiver(mReceiver, filter);
									}
								}
							} else { // 发现不了设备
								// After the third scan also finds nothing, the dialog closes and
								// the user is asked to retry.
								mCustomDialog.cancel();

								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("未发现可用设备，请重试");
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Number of re-queries scheduled while waiting for a learned infrared code. It goes back to 0
	 * after 10 or on success.
	 */
	protected int countInfrared = 0;
	/**
	 * True when the MAC from the last sysinfo reply is not already in the list, which allows the
	 * setnetconn success path to add it. It is set false once the device has been added.
	 */
	protected boolean isSameSN = true;
	/**
	 * Receives results from mDalmeRaUDP: what 1 is a reply, what 2 a timeout, and what 4 a device
	 * that was found but could not be reached. The bundle's port picks the branch. Port 1329
	 * replies are short strings matched exactly or by prefix; the others carry cmd as
	 * name=payload, with msg holding JSON.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on first use, so the setwificonf send in the setnetconn branch has a sender.
			if (receiverUDP == null) {
				receiverUDP = new ReceiverUDP();
			}
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					Bundle mBundle = msg.getData();
					String snString = mBundle.getString("sn");
					String msgString = mBundle.getString("msg");
					String cmdString = mBundle.getString("cmd");

					Log.e("dalmera", "收到数据:" + msgString);
					int portint = mBundle.getInt("port");
					if (portint == 1329) {
						// 提取软件头格式
						String cmdhead = msgString.substring(0,
								msgString.length());
						// The two status replies set IS_OPEN to 1 or 0, close the waiting dialog,
						// and switch to the control panel with its tab marked as selected.
						if (cmdhead.equals("800031000100")) {
							Main_Title.setText("设备控制");
							IS_OPEN = 1;

							mCustomDialog.cancel();

							Control_Btn
									.setBackgroundResource(R.drawable.btn_power_off_normal);
							mButtonList.setStatus(IS_OPEN);
							main_ListView.setVisibility(View.GONE);
							main_Control.setVisibility(View.VISIBLE);
							LastID = Btn_control.getId();
							Main_View = main_Control;
							Btn_list.setBackgroundResource(R.drawable.navigation_right_normal);
							Btn_control
									.setBackgroundResource(R.drawable.navigation_center_select);
						} else if (cmdhead.equals("800031000101")) {
							Main_Title.setText("设备控制");
							IS_OPEN = 0;
							Control_Btn
									.setBackgroundResource(R.drawable.btn_power_on_normal);
							mCustomDialog.cancel();
							mButtonList.setStatus(IS_OPEN);
							main_ListView.setVisibility(View.GONE);
							main_Control.setVisibility(View.VISIBLE);
							LastID = Btn_control.getId();
							Main_View = main_Control;
							Btn_list.setBackgroundResource(R.drawable.navigation_right_normal);
							Btn_control
									.setBackgroundResource(R.drawable.navigation_center_select);

						} else if (cmdhead.substring(0, 10).equals("8000800000")) {
							mCustomDialog.cancel();
							if (IS_OPEN == 1) {
								IS_OPEN = 0;
								Control_Btn
										.setBackgroundResource(R.drawable.btn_power_on_normal);
							} else {
								IS_OPEN = 1;
								Control_Btn
										.setBackgroundResource(R.drawable.btn_power_off_normal);
							}
						} else if (cmdhead.substring(0, 10).equals("8000400000")&&cmdhead.length()==10) {
							if (countInfrared==10) {
								countInfrared=0;
								timer.cancel();
							}else {
								// 2秒后再次发送学习查询
								timer = new Timer();
								timerTask = new RemindTask(snString);
								timer.schedule(timerTask, 2000 );
								countInfrared++;
							}
						}else if (msgString.substring(0, 7).equals("8000400")&&msgString.length()>10) {//跳过重复的8000400000
							Toast.makeText(MainActivity.this, "学习成功!",
									Toast.LENGTH_SHORT).show();
							if (InfraredActivity.nowButton != null) {
								InfraredActivity.nowButton.setTag(msgString
										.substring(8, msgString.length()));
								InfraredActivity.delandupdate();
							} else {
								InfraredActivity.listviewNowButton
										.setOTHER(msgString.substring(8,
												msgString.length()));
								InfraredActivity.airDelAndUpdate();
							}
							countInfrared=0;
							InfraredActivity.mCustomDialog.cancel();

						}else if (msgString.equals("8000410000")) {
							Toast.makeText(MainActivity.this, "遥控成功!",
									Toast.LENGTH_SHORT).show();
							InfraredActivity.mCustomDialog.cancel();

						}

					} else {
						// The text before "=" names the command this reply answers.
						String[] cmdheadString = cmdString.split("\\=");
						if (cmdheadString[0].equals("setnetconn")) {
							// Expects Response.Result.flag. Any value other than success leaves
							// the dialog open with no further step.
							JSONObject mJsonObjectResult = new JSONObject(
									msgString).getJSONObject("Response")
									.getJSONObject("Result");
							String Flag = mJsonObjectResult.getString("flag");
							if (Flag.equals("success")) {
								mCustomDialog.setMessage("发送网络配置,请稍候...");
								String wifinameString = ((Button) main_Set
										.findViewById(R.id.set_wifiname))
										.getText().toString();
								String wifipwd = ((TextView) main_Set
										.findViewById(R.id.set_wifipassword))
										.getText().toString();
								if (receiverUDP != null) {
									// JSONObject.quote escapes the user's SSID and password, so
									// quote marks in them cannot break the JSON. The device's own
									// softap settings are sent in the same message.
									receiverUDP.Send(new SendMessageInfo(
											snString,
											"setwificonf={\"Response\":{\"Station\":{\"Connect_Station\":{\"ssid\":"
													+ JSONObject.quote(wifinameString)
													+ ",\"password\":"
													+ JSONObject.quote(wifipwd)
													+ "}},\"Softap\":{\"Connect_Softap\":{\"authmode\":\"OPEN\",\"channel\":1,\"ssid\":"
													+ JSONObject.quote(ssidString)
													+ ",\"password\":\"12345678\"}}}}",
											SERVER_HOST, SERVER_PORT));
									Main_Title.setText("设备列表");
									((TextView) main_Set
											.findViewById(R.id.set_message))
											.setText("");
									((TextView) main_Set
											.findViewById(R.id.set_wifipassword))
											.setText("");

									// Adds the device only when sysinfo found its MAC to be new;
									// clearing the flag afterwards stops a second success reply
									// from adding it again.
									if (isSameSN) {
										mButtonListAdapter.addButton(new ButtonList(
												MainActivity.this,
												"新设备",
												snString.substring(20,
														snString.length()),
												"123456", 0, 1));
										isSameSN = false;
									}
									Main_View.setVisibility(View.GONE);
									Main_View = main_ListView;
									Main_View.setVisibility(View.VISIBLE);
									Btn_list.setBackgroundResource(R.drawable.navigation_right_select);
									Btn_set.setBackgroundResource(R.drawable.navigation_left_normal);
									LastID = R.id.main_list;
									// 添加设备成功之后连回用户的wifi
									List<WifiConfiguration> mList = mDalmeRaWifiHelp
											.getConfiguration();
									String wifiname = ((Button) main_Set
											.findViewById(R.id.set_wifiname))
											.getText().toString();
									mCustomDialog
											.setMessage("正在努力加载数据中，请稍等......");
									// The first saved configuration whose unquoted SSID matches
									// the entered name is connected. If none matches, no switch is
									// made here.
									for (int i = 0; i < mList.size(); i++) {
										if (mList.get(i).SSID.replaceAll("\"",
												"").equals(wifiname)) {
											mDalmeRaWifiHelp
													.connectConfiguration(i);
											break;
										}
									}
									try {
										// register closes the waiting dialog once the phone is
										// back on that network.
										register(wifiname);
									} catch (Exception e) {
										Log.e("broadcast", e.getMessage()
												.toString());
									}

									Toast.makeText(MainActivity.this, "添加设备成功",
											Toast.LENGTH_SHORT).show();
								} else {
									mCustomDialog.setMessage("数据发送失败，请退出重新进行配置");
								}
							}
						} else if (cmdheadString[0].equals("sysinfo")) {

							JSONObject mJsonObjectResult = new JSONObject(
									msgString).getJSONObject("Response")
									.getJSONObject("Device");
							String mac = mJsonObjectResult
									.getString("macaddress");
							// Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", and because the
							// second character is A rather than 8 it is replaced, giving
							// "A8BBCCDDEEFF".
							mac = mac.replaceAll(":", "").toUpperCase();
							// MAC第二位不是8时改为8
							if (!(mac.substring(1, 2).equals("8"))) {
								mac = mac.substring(0, 1) + "8"
										+ mac.substring(2);
							}
							Log.e("dalmera", "设备SN:" + SN + mac);
							// 判断SN是否已存在
							if (mButtonListAdapter.SelectSN(mac)) {
								isSameSN = false;
							} else {

								isSameSN = true;
							}
							// setnetconn is addressed to SN followed by the adjusted MAC, and its
							// reply is handled in the setnetconn branch above.
							mDalmeRaUDP.sendMessage(new SendMessageInfo(SN
									+ mac,
									"setnetconn={\"Domain\":\"myhome.example\",\"IpAddr\":\"0.0.0.0\",\"Proto\":0,\"Port\":1333}",
									SERVER_HOST, SERVER_PORT));
						} else if (cmdheadString[0].equals("getplugstatus")) {

							mCustomDialog.cancel();
							JSONObject mJsonObjectResult = new JSONObject(
									msgString).getJSONObject("Response");
							String status = mJsonObjectResult
									.getString("status");
							// A status of "1" gives IS_OPEN 1; any other value gives 0.
							if (status.equals("1")) {
								IS_OPEN = 1;
								Control_Btn
										.setBackgroundResource(R.drawable.btn_power_off_normal);
							} else {
								IS_OPEN = 0;
								Control_Btn
										.setBackgroundResource(R.drawable.btn_power_on_normal);
							}

							mButtonList.setStatus(IS_OPEN);
						}

					}

					break;
				// Timeouts. On port 1329 only the infrared query is resent, addressed with SN. On
				// other ports only a status-query timeout changes anything: it marks the state as
				// unknown.
				case 2:
					Bundle messageBundle = msg.getData();
					String messageString = messageBundle.getString("msg");
					String timeoutCmdString = messageBundle.getString("cmd");

					Log.e("dalmera", "数据超时:" + messageString);
					int port = messageBundle.getInt("port");
					if (port == 1329) {
						if (timeoutCmdString.equals("0000400000")) {
							mDalmeRaUDP.sendMessage(new SendMessageInfo(SN,
									"0000400000", MYHOME_HOST, MYHOME_PORT));
						}

					} else {
						String[] cmdheadString2 = timeoutCmdString.split("\\=");
						if (cmdheadString2[0].equals("getplugstatus")) {
							IS_OPEN = 2;
							mButtonList.setStatus(IS_OPEN);
							Control_Btn
									.setBackgroundResource(R.drawable.btn_power_unknown);
						}

					}
					break;
				// Closes the search dialog and reports that a device was seen but could not be
				// reached.
				case 4:
					mCustomDialog.cancel();
					((TextView) main_Set.findViewById(R.id.set_message))
							.setText("已发现设备,但无法连接至设备");
					break;
				}

			} catch (JSONException e) {
				Toast.makeText(MainActivity.this, "数据无返回，请重新尝试",
						Toast.LENGTH_LONG).show();
				mCustomDialog.cancel();
				e.printStackTrace();
			}

		}
	};

	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// Dispatches on the tapped row's text, so each entry added to menuArrayList must match
			// one of these strings exactly.
			menuDialog.cancel();
			if (((TextView) arg1).getText().toString().equals("定时管理")) {

				Intent mIntent = new Intent(MainActivity.this,
						AlarmClock.class);
				startActivity(mIntent);
			} else if (((TextView) arg1).getText().toString().equals("关于")) {
				// 关于
				CustomDialog aboutDialog = new CustomDialog(MainActivity.this)
						.setMessage(
								"示例智能家居科技\n"
										+ "服务热线：000-00000000\n"
										+ "传        真：000-00000001\n"
										+ "客服信箱：service@mail.example\n"
										+ "公司地址：示例路1号\n\n\n\n "
										+ "App Bug 反馈:bugs@mail.example")
						.setTitle("关于我们").setconfirmbtnText("复制")
						.setHeiight(180.0f);
				// The confirm button, relabelled as copy, puts the same contact text on the
				// clipboard before closing.
				aboutDialog.setconfirmBtnclick(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						copy("示例智能家居科技\n" + "服务热线：000-00000000\n"
								+ "传        真：000-00000001\n" + "客服信箱：service@mail.example\n"
								+ "公司地址：示例路1号\n\n\n\n "
								+ "App Bug 反馈:bugs@mail.example",
								MainActivity.this);
						Toast.makeText(MainActivity.this, "已复制至剪辑版!",
								Toast.LENGTH_LONG).show();
						aboutDialog.cancel();
					}
				});

				aboutDialog.show();
			} else if (((TextView) arg1).getText().toString().equals("情景")) {
				Toast.makeText(MainActivity.this, "敬请期待", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	// 电源键提交的触摸事件
	private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent ev) {
			// With no device selected, or with the selected one still at status 3 while a query is
			// pending, the touch gets the unknown icon and false is returned so the event is not
			// consumed.
			if (mButtonList != null && mButtonList.getStatus() != 3) {
				switch (ev.getAction()) {

				case MotionEvent.ACTION_DOWN:

					vibrator.vibrate(20);

					// The pressed image follows the current state: the off image when IS_OPEN is
					// 1, otherwise the on image.
					if (IS_OPEN == 1) {
						arg0.setBackgroundResource(R.drawable.btn_power_off_press);
					} else {
						arg0.setBackgroundResource(R.drawable.btn_power_on_press);
					}
					break;

				case MotionEvent.ACTION_UP:

					vibrator.vibrate(60);

					if (IS_OPEN == 1) {
						arg0.setBackgroundResource(R.drawable.btn_power_off_normal);
					} else {
						arg0.setBackgroundResource(R.drawable.btn_power_on_normal);
					}

					// The string sent depends on IS_OPEN. IS_OPEN itself is not changed here; the
					// reply handled in mHandler flips it.
					mDalmeRaWifiHelp.getLock().acquire();
					if (IS_OPEN == 1) {

						mDalmeRaUDP
								.sendMessage(new SendMessageInfo(mButtonList
										.getSN(), "0000800003000100",
										MYHOME_HOST, MYHOME_PORT));
						Log.e("发送数据", "0000800003000100");
					} else {
						mDalmeRaUDP
								.sendMessage(new SendMessageInfo(mButtonList
										.getSN(), "0000800003000000",
										MYHOME_HOST, MYHOME_PORT));
						Log.e("发送数据", "0000800003000000");
					}
					mDalmeRaWifiHelp.getLock().release();
					mButtonList.setStatus(IS_OPEN);

					mCustomDialog.setcancelBtnText("取消");
					// The waiting dialog allows 5 as its maximum seconds for the reply.
					mCustomDialog.setmaxSecond(5);
					mCustomDialog.showrotation();
					mCustomDialog.setMessage(null);
					break;

				case MotionEvent.ACTION_MOVE:
					// Sliding off the button drops the pressed look without sending anything.
					if (!isInside(arg0, (int) ev.getRawX(), (int) ev.getRawY())) {
						if (IS_OPEN == 1) {
							arg0.setBackgroundResource(R.drawable.btn_power_off_normal);
						} else {
							arg0.setBackgroundResource(R.drawable.btn_power_on_normal);
						}
					}
					break;
				}// 检测离开 如果离开 改回原背景
				return true;
			} else {
				arg0.setBackgroundResource(R.drawable.btn_power_unknown);
				return false;
			}
		}
	};

	// 倒计时对话框的取消事件
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mCustomDialog.cancel();
			// Closes the dialog and calls CancelSend on the shared sender, so a reply to the
			// abandoned command is no longer awaited.
			mDalmeRaUDP.CancelSend();
		}
	};
	private ButtonListMenuClickListener menuClickListener = new ButtonListMenuClickListener() {
		@Override
		public void click(final ButtonList mButton, int Type, int postion) {

			// Type 1 adds an infrared remote that shares the plug's SN. Type 3 deletes the entry
			// after confirmation. Any other type does nothing here.
			switch (Type) {
			case 1:

				final CustomDialog addDialog = new CustomDialog(
						MainActivity.this);
				addDialog.setTitle("添加遥控器");
				View mView = View.inflate(MainActivity.this,
						R.layout.add_infrared_view, null);

				addDialog.addView(mView);
				addDialog.setHeiight(80.0f);
				addDialog.setconfirmbtnText("添加");
				final EditText infrared_name = (EditText) mView
						.findViewById(R.id.add_infrared_view_name);
				addDialog.setconfirmBtnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A blank name falls back to the default remote name; both branches create
						// a type 2 entry.
						if (infrared_name.getText().toString().equals("")) {

							mButtonListAdapter.addButton(new ButtonList(
									MainActivity.this, "新遥控", mButton.getSN(),
									"123456", 1, 2));
							addDialog.cancel();
						} else {

							mButtonListAdapter.addButton(new ButtonList(
									MainActivity.this, infrared_name.getText()
											.toString(), mButton.getSN(),
									"123456", 1, 2));
							addDialog.cancel();
						}
					}
				});
				addDialog.show();
				break;
			case 3:
				final CustomDialog mDialog = new CustomDialog(MainActivity.this);
				mDialog.setTitle("智慧家园");
				mDialog.setMessage("是否确定删除?").setconfirmBtnclick(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The entry leaves the adapter only when the database delete
								// succeeds. If it fails, the dialog stays open and a toast is
								// shown.
								if (mDalmeRaSQL.delButton("ButtonList",
										mButton.getID())) {
									mButtonListAdapter.delButton(mButton);
									mButtonListAdapter.notifyDataSetChanged();
									mDialog.cancel();
								} else {
									Toast.makeText(MainActivity.this,
											"数据库删除失败!", Toast.LENGTH_LONG)
											.show();
								}
							}
						}).show();
				break;
			}
		}
	};

	// 装载设备列表

	private ButtonListSelectListener mButtonListSelectListener = new ButtonListSelectListener() {
		@Override
		public void ItemSelect(ButtonList mButtonList) {
			// Type 1 sends a status query and opens the waiting dialog, which allows 3 as its
			// maximum seconds.
			if (mButtonList.getType() == 1) {
				// 读取设备当前水电状态
				mDalmeRaWifiHelp.getLock().acquire();
				mDalmeRaUDP.sendMessage(new SendMessageInfo(mButtonList.getSN(),
						"0000310003000000", MYHOME_HOST, MYHOME_PORT));
				mDalmeRaWifiHelp.getLock().release();
				Log.e("发送数据", "0000310003000000");
				mCustomDialog.showrotation();
				mCustomDialog.setMessage("正在查询状态");
				mCustomDialog.setcancelBtnText("取消");
				mCustomDialog.setmaxSecond(3);
				// Stored in the static field and marked status 3, so the power button refuses
				// touches until a reply in mHandler sets the status to IS_OPEN.
				MainActivity.mButtonList = mButtonList;

				MainActivity.mButtonList.setStatus(3);

				// Every "0" character is removed for display, so for example "Plug01" shows as
				// "Plug1".
				Control_name.setText(mButtonList.getName().replaceAll("0", ""));
			} else {

				// Other types open InfraredActivity and pass it the entry's name, SN and ID.
				Intent mIntent = new Intent(MainActivity.this,
						InfraredActivity.class);
				mIntent.putExtra("NAME", mButtonList.getName());
				mIntent.putExtra("SN", mButtonList.getSN());
				mIntent.putExtra("ID", mButtonList.getID());
				startActivity(mIntent);
				overridePendingTransition(R.anim.into_anim, R.anim.exit_anim);

			}
		}
	};

	// 倒计时设置
	private View.OnClickListener control_Lock_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 空白的时间按 0 计
			countdownminute = Integer.parseInt("0" + Control_countdownminute.getText()
					.toString(), 10);
			countdown = Integer.parseInt("0" + Control_countdown.getText().toString(),
					10);
			// Blank fields parse as 0 because "0" is put in front. Example: 2 minutes and 30
			// seconds gives (120 + 30) * 1000 = 150000 ms.
			delayTime = (60 * countdownminute + countdown) * 1000;
			// If both values are zero, nothing is scheduled.
			if (countdownminute <= 0 && countdown <= 0) {
				Toast.makeText(MainActivity.this, "请设置倒计时时间",
						Toast.LENGTH_SHORT).show();
			} else {
				if (Control_stat.isChecked()) {
					Toast.makeText(
							MainActivity.this,
							"倒计时开，剩余时间" + countdownminute + "分" + countdown
									+ "秒", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							MainActivity.this,
							"倒计时关，剩余时间" + countdownminute + "分" + countdown
									+ "秒", Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent(MainActivity.this,
						DelayReceiver.class);
				intent.setAction("cn.dalmera.delaytime");
				// The same intent, with request code 0 and flags 0, is used every time, so
				// AlarmManager.set replaces an earlier pending countdown instead of adding a
				// second one.
				PendingIntent sender = PendingIntent.getBroadcast(
						MainActivity.this, 0, intent, 0);
				// delayTime / 1000 turns the delay back into whole seconds for calendar.add, so
				// the alarm fires at now plus 150 s in the example above.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// 设置报警间隔时间
				calendar.add(Calendar.SECOND, delayTime / 1000);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						sender);
			}
		}
	};

	/**
	 * 点击编辑按钮事件 监听
	 */
	private View.OnTouchListener control_editBtn_onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// The first tap inside the button enables the name field and puts the cursor at the
			// end. The second tap saves the name and locks the field again. Nothing happens until
			// a device is selected.
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:
				arg0.setBackgroundResource(R.drawable.name_default);
				break;
			case MotionEvent.ACTION_UP:

				if (isInside(arg0, (int) arg1.getRawX(), (int) arg1.getRawY())) {
					arg0.setBackgroundResource(R.drawable.name_selected);
					if (mButtonList != null) {

						Log.e("dalmera", "1");
						if (is_edit) {

							is_edit = false;

							Log.e("dalmera", "2");
							// The BUTTON row with the selected ID is updated first; the adapter
							// entry and the in-memory ButtonList are then given the same text.
							mDalmeRaSQL.update("BUTTON", new String[] { "NAME" },
									new String[] { Control_name.getText()
											.toString() },
									"ID='" + mButtonList.getID() + "'");

							Control_name.setEnabled(false);
							mButtonListAdapter.editName(mButtonList.getID(),
									Control_name.getText().toString());
							mButtonList.setName(Control_name.getText()
									.toString());
						} else {

							Log.e("dalmera", "3");
							is_edit = true;
							Control_name.setEnabled(true);
							Control_name.requestFocus();
							Control_name.setSelection(Control_name.getText()
									.toString().length());
						}

					}
				}

				break;
			case MotionEvent.ACTION_MOVE:

				if (!isInside(arg0, (int) arg1.getRawX(), (int) arg1.getRawY())) {

					arg0.setBackgroundResource(R.drawable.name_selected);
				}
				break;
			}
			return true;
		}
	};

	private boolean isInside(View arg0, int x, int y) {

		if (mRect == null)
			mRect = new Rect();

		// getDrawingRect gives the view's own bounds, and the raw screen point is shifted by the
		// view's screen position. Example: a 50x40 view at screen (100,200) with a touch at
		// (120,230) tests (20,30), which is inside.
		arg0.getDrawingRect(mRect);
		int[] location = new int[2];
		arg0.getLocationOnScreen(location);
		return mRect.contains(x - location[0], y - location[1]);
	}

	// 按钮功能
	private void updatebackground(int RID, boolean Ispress) {
		// Pressing a tab highlights it and sets the title. Releasing with false only restores that
		// tab's normal background. Pressing the setup tab also reloads the saved password.
		switch (RID) {
		case R.id.main_set:
			if (Ispress) {
				// 设备配置页面默认使用上次的wifi和密码
				setwifipassword();
				Btn_set.setBackgroundResource(R.drawable.navigation_left_select);
				Main_Title.setText("设备配置");
			} else {
				Btn_set.setBackgroundResource(R.drawable.navigation_left_normal);
			}
			break;
		case R.id.main_list:
			if (Ispress) {
				Btn_list.setBackgroundResource(R.drawable.navigation_right_select);
				Main_Title.setText("设备列表");
			} else {
				Btn_list.setBackgroundResource(R.drawable.navigation_right_normal);
			}
			break;
		case R.id.main_control:
			if (Ispress) {
				Btn_control
						.setBackgroundResource(R.drawable.navigation_center_select);
				Main_Title.setText("设备控制");
			} else {
				Btn_control
						.setBackgroundResource(R.drawable.navigation_center_normal);
			}
			break;
		}

	}

	/**
	 * 扫描WIFI
	 */
	private void WiFiList() {
		// startScan only requests a scan, and getWifiList is read straight away. setBtnonclick
		// therefore repeats this call, pausing one second between attempts.
		mDalmeRaWifiHelp.startScan();
		mList = mDalmeRaWifiHelp.getWifiList();

		for (int i = 0; i < mList.size(); i++) {
			// The first SSID that contains the device marker anywhere wins. When no SSID matches,
			// ssidString keeps whatever value it had before.
			if (-1 != mList.get(i).SSID.indexOf("EPOWER")) {

				Log.e("dalmera", mList.get(i).SSID);
				mCustomDialog.setMessage("扫描到设备,正在尝试建立连接");
				ssidString = mList.get(i).SSID;
				break;
			}
		}
	}

	/**
	 * 记录上次输入的wifi用户名和密码 ； 并装载
	 */
	String id = "";
	/**
	 * Last saved network name and password, read back by setwifipassword.
	 */
	String password = "";

	/**
	 * 设置wifi密码框
	 */
	private void setwifipassword() {

		// The saved password is filled in only when the current SSID, unquoted, equals the saved
		// name. If getSSID throws, mywifiname becomes null and only a toast is shown.
		SharedPreferences sp = getSharedPreferences("wifiUser",
				Activity.MODE_PRIVATE);
		id = sp.getString("wifi_id", "");
		password = sp.getString("wifi_password", "");

		try {
			this.mywifiname = mDalmeRaWifiHelp.getSSID().replaceAll("\"", "");
		} catch (Exception ex) {
			this.mywifiname = null;
		}

		if (this.mywifiname == null) {
			Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (this.mywifiname.equals(id)) {
				((TextView) main_Set.findViewById(R.id.set_wifipassword))
						.setText(password);
			}
		}

	}

	/**
	 * 注册监听
	 */
	private BroadcastReceiver mMyReceiver;

	public void register(final String wifiname) {
		// 注册监听
		IntentFilter filter = new IntentFilter();
		// This action string has the same value as WifiManager.NETWORK_STATE_CHANGED_ACTION, so
		// broadcasts reach the network-state branch of onReceive.
		filter.addAction("android.net.wifi.STATE_CHANGE");
		Log.e("dalmera", "开始连接您的网络");
		mCustomDialog.setMessage("正在努力连接网络中......");

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mCustomDialog.cancel();
			}
		};
		// 注册广播接收器，接收wifi网络状态修改广播
		mMyReceiver = new BroadcastReceiver() {

			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
						.getAction())) {
					int wifiState = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE, 0);
					Log.e("H3c", "wifiState" + wifiState);
					switch (wifiState) {

					case WifiManager.WIFI_STATE_ENABLED:

						break;
					}
				}
				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
						.getAction())) {
					Parcelable parcelableExtra = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (null != parcelableExtra) {

						// Once wifi is available and the connected SSID matches the name passed to
						// register, a background thread waits 8 seconds. It then closes the dialog
						// and unregisters this receiver, ignoring any error.
						if (isWifiConnected(context)) {
							// 如果wifi已经连接，再判断是否连接上的是我们配置的wifi
							mDalmeRaWifiHelp.getConnection();

							if (mDalmeRaWifiHelp.getSSID() != null
									&& mDalmeRaWifiHelp.getSSID()
											.replaceAll("\"", "")
											.equals(wifiname)) {
								if (isWifiConnected(context)) {
									mDalmeRaWifiHelp.getConnection();
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(8000);
												try {
													mCustomDialog.cancel();
													unregisterReceiver(mMyReceiver);
												} catch (Exception ex) {

												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									};
									new Thread(runnable).start();
								}

							}

						}

					}
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
							.getAction())) {
						ConnectivityManager connectivityManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mobNetInfo = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						NetworkInfo wifiNetInfo = connectivityManager
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						Log.i("", "网络状态改变:" + wifiNetInfo.isConnected() + " 3g:"
								+ mobNetInfo.isConnected());
						NetworkInfo info = (NetworkInfo) intent
								.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
						if (info != null) {
							Log.e("H3c", "info.getTypeName()"
									+ info.getTypeName());
							Log.e("H3c", "getSubtypeName()"
									+ info.getSubtypeName());
							Log.e("H3c", "getState()" + info.getState());
							Log.e("H3c", "getDetailedState()"
									+ info.getDetailedState().name());
							Log.e("H3c",
									"getDetailedState()" + info.getExtraInfo());
							Log.e("H3c", "getType()" + info.getType());
							if (NetworkInfo.State.CONNECTED != info.getState()) {
								if (info.getType() == ConnectivityManager.TYPE_WIFI) {
									if (info.getState() == NetworkInfo.State.DISCONNECTING) {
									}
								} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
								}
							}
						}
					}
				}

			}
		};

		registerReceiver(mMyReceiver, filter);

	} // end register

	/**
	 * 判断wifi是否打开
	 * 
	 * @param context
	 * @return
	 */
	public boolean isWifiConnected(Context context) {
		// Returns isAvailable of the wifi NetworkInfo, not isConnected. A null context or missing
		// wifi info gives false.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 点击返回键弹出确定退出对话框
	 * 
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the exit confirmation instead of being passed to super.onKeyDown; all
		// other keys go to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitActivity() {

		new CustomDialog(MainActivity.this).setTitle("智慧家园")
				.setMessage("是否继续退出本应用?")
				.setconfirmBtnclick(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// System.exit(0) ends the whole process directly after confirmation.
						System.exit(0);

					}
				}).show();
	}

	// 广播接收
	class NetworkConnectChangedReceiver extends BroadcastReceiver {

		/**
		 * Registered during setup for the network-state action. When a broadcast reports CONNECTED
		 * and the current SSID, unquoted, equals ssidString, it sends sysinfo to the device. The
		 * reply to sysinfo starts the setnetconn step in mHandler.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				Log.e("H3c", "wifiState" + wifiState);
				switch (wifiState) {

				case WifiManager.WIFI_STATE_ENABLED:

					break;
				}
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected) {

						mDalmeRaWifiHelp.getConnection();

						// The SSID from getSSID has its quote marks stripped, so it can be
						// compared with the unquoted SSID taken from the scan result.
						if (mDalmeRaWifiHelp.getSSID() != null
								&& mDalmeRaWifiHelp.getSSID()
										.replaceAll("\"", "")
										.equals(MainActivity.ssidString)) {

							mDalmeRaWifiHelp.getLock().acquire();
							mDalmeRaUDP.sendMessage(new SendMessageInfo("",
									"sysinfo", SERVER_HOST, SERVER_PORT));
							mDalmeRaWifiHelp.getLock().release();
						}

					}
				}
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobNetInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNetInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Log.i("", "网络状态改变:" + wifiNetInfo.isConnected() + " 3g:"
							+ mobNetInfo.isConnected());
					NetworkInfo info = (NetworkInfo) intent
							.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (info != null) {
						Log.e("H3c", "info.getTypeName()" + info.getTypeName());
						Log.e("H3c", "getSubtypeName()" + info.getSubtypeName());
						Log.e("H3c", "getState()" + info.getState());
						Log.e("H3c",
								"getDetailedState()"
										+ info.getDetailedState().name());
						Log.e("H3c",
								"getDetailedState()" + info.getExtraInfo());
						Log.e("H3c", "getType()" + info.getType());
						if (NetworkInfo.State.CONNECTED != info.getState()) {
							if (info.getType() == ConnectivityManager.TYPE_WIFI) {
								if (info.getState() == NetworkInfo.State.DISCONNECTING) {
								}
							} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							}
						}
					}
				}
			}

		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Touches on the tab that is already selected are consumed and do nothing; touches on
		// other tabs return false.
		if (LastID != arg0.getId()) {
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (LastID != arg0.getId()) {
					updatebackground(arg0.getId(), true);
				}

				break;
			case MotionEvent.ACTION_UP:
				if (isInside(arg0, (int) arg1.getRawX(), (int) arg1.getRawY())) {

					// 恢复上次的背景
					updatebackground(LastID, false);
					// On release inside the view, the old tab's highlight is cleared and its panel
					// hidden before the new panel is chosen and made visible.
					vibrator.vibrate(30);
					Main_View.setVisibility(View.GONE);

					switch (arg0.getId()) {
					case R.id.main_set:
						// The setup panel shows the current SSID. If the SSID is empty or holds
						// the device marker, the name is cleared and the user is asked to join
						// their own wifi.
						mDalmeRaWifiHelp.getConnection();
						Main_View = main_Set;

						try {
							if (mDalmeRaWifiHelp.getSSID()
									.replaceAll("\"", "").trim().equals("")
									|| -1 != mDalmeRaWifiHelp.getSSID()
											.replaceAll("\"", "").indexOf(
													"EPOWER")) {
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("请先连接至您的WIFI");
								((Button) main_Set
										.findViewById(R.id.set_wifiname))
										.setText("");

							} else {
								((Button) main_Set
										.findViewById(R.id.set_wifiname))
										.setText(mDalmeRaWifiHelp.getSSID()
												.replaceAll("\"", ""));
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("");
							}
						} catch (Exception e) {
							// If reading the SSID failed and no device network was found earlier,
							// only a message is shown and the tab switch stops here. If one was
							// found, the phone joins it and listens for the connection, as in
							// setBtnonclick.
							if (ssidString == null) {
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("请先连接至您的WIFI");
								break;
							}
							try {

								mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
										.CreateWifiInfo(ssidString,
												"12345678", 3));
								mCustomDialog
										.setMessage("正在等待插座返回数据,请稍候...");
								mCustomDialog.setcancelBtnText("取消");
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("");

								// 注册监听
								IntentFilter filter = new IntentFilter();
								filter.addAction("android.net.wifi.STATE_CHANGE");
								Log.e("dalmera", "开始监听");
								mReceiver = new NetworkConnectChangedReceiver();
								registerReceiver(mReceiver, filter);

							} catch (Exception ex) {
								mDalmeRaWifiHelp.addNetwork(mDalmeRaWifiHelp
										.CreateWifiInfo(ssidString,
												"12345678", 3));
								mCustomDialog
										.setMessage("正在等待插座返回数据,请稍候...");
								mCustomDialog.setcancelBtnText("取消");
								((TextView) main_Set
										.findViewById(R.id.set_message))
										.setText("");

								// 注册监听
								IntentFilter filter = new IntentFilter();
								filter.addAction("android.net.wifi.STATE_CHANGE");
								Log.e("dalmera", "开始监听");
								mReceiver = new NetworkConnectChangedReceiver();
								registerReceiver(mReceiver, filter);

							}
						}
						break;
					case R.id.main_list:
						Main_View = main_ListView;
						// The adapter's open is called each time the list panel is shown.
						mButtonListAdapter.open();

						break;
					case R.id.main_control:

						Main_View = main_Control;
						break;

					}
					Main_View.setVisibility(View.VISIBLE);
					// LastID records the new tab, so further touches on it are ignored.
					LastID = arg0.getId();

				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInside(arg0, (int) arg1.getRawX(), (int) arg1.getRawY())) {
					// 恢复上次的背景
					updatebackground(arg0.getId(), false);

				}
				break;
			}
			return false;
		}
		return true;
	}

	/**
	 * 复制文本到剪贴板
	 * 
	 * @param contents
	 * @param c
	 */
	public static void copy(String contents, Context c) {
		ClipboardManager cm = (ClipboardManager) c
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The contents are trimmed before they are placed on the clipboard.
		cm.setText(contents.trim());
	}

	public static int DateToWeek(Date datetime) {
		Calendar cal = Calendar.getInstance(); // 获得一个日历
		cal.setTime(datetime);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 and mapping 0 to 7
		// gives Monday = 1 through Sunday = 7. Example: a Sunday gives 1 - 1 = 0, which becomes 7.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
		if (w < 1)
			w = 7;
		return w;
	}

	/**
	 * Replaced by a new Timer for every infrared re-query scheduled in mHandler.
	 */
	Timer timer;
	TimerTask timerTask;

	class RemindTask extends TimerTask {
		String snString;

		public RemindTask(String snstring) {
			super();
			this.snString = snstring;
		}

		@Override
		public void run() {
			// 每次查询用一个新的 Timer，这是它的最后一个任务，结束它的线程
			timer.cancel();
			mDalmeRaWifiHelp.getLock().acquire();
			// Resends the infrared query to the device whose sn was captured when the task was
			// created, wrapped in the helper's lock.
			mDalmeRaUDP.sendMessage(new SendMessageInfo(snString,
					"0000400000", MYHOME_HOST, MYHOME_PORT));
			mDalmeRaWifiHelp.getLock().release();
		}
	}
}
