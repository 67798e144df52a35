/*
 * Runs a device's infrared remote screen, which has two parts: a free area of draggable MoveButton
 * views stored in the CONTROL table, and a list of air-conditioner presets stored in AIRBUTTON.
 * onCreate reads NAME, SN and ID from the launching intent, builds the add popup and a 25-button
 * picker, then loads both kinds of button rows whose BID equals ID. Pressing "添加" turns on edit
 * mode, where buttons can be added, dragged, or dragged past the top edge to delete them; pressing
 * "保存" rewrites this ID's CONTROL rows from moveButtons. A tap sends a stored code over UDP, and a
 * long press sends a learn request and records the pressed button in the static nowButton or
 * listviewNowButton. ID, moveButtons, the adapter and those two fields are static, so the static
 * methods act on whatever the latest instance set.
 */
package cn.torritix.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.torritix.adapter.AirButtonListAdapter;
import cn.torritix.adapter.AirconditionList;
import cn.torritix.weiget.AirconditionListLongSelectListener;
import cn.torritix.weiget.AirconditionListMenuClickListener;
import cn.torritix.weiget.AirconditionListSelectListener;
import cn.torritix.weiget.CustomerSpinner;
import cn.dalmera.function.SendMessageInfo;
import cn.dalmera.weiget.CustomDialog;
import cn.dalmera.weiget.MoveButton;

import java.util.ArrayList;

public class InfraredActivity extends Activity {
	private TextView infrared_title;
	private Button infrared_back, infrared_add,infrared_button_aircondition,infrared_button_custom;
	private RelativeLayout infrared_context, DialogRelativeLayout;
	/**
	 * Every MoveButton placed in infrared_context; delandupdate saves from this list, so each add
	 * or remove in the layout must be matched here.
	 */
	private static ArrayList<MoveButton> moveButtons;
	private Dialog mDialog;
	private int Width, Height;
	private String NAME, SN;
	/**
	 * Both tables use this value as BID; 0 is what getIntExtra returns when the extra is absent,
	 * and onCreate treats it as a failed start.
	 */
	private static int ID;
	private PopupWindow mPopupWindow;
	private MoveButton dragButton;
	private RelativeLayout.LayoutParams mLayoutParams;
    private View mView;
	/**
	 * Offset of the finger inside the dragged button, taken on ACTION_DOWN; Point_Y also carries
	 * an extra 100dp that ACTION_MOVE subtracts from the raw Y.
	 */
	private float Point_X, Point_Y;
	private ListView aircondition_ListView;
	private static AirButtonListAdapter mAirconditionListAdapter;
	public static AirconditionList listviewNowButton;
	/**
	 * Set by a long press on a free button and reset to null by a long press on a list item, so
	 * only the most recent learn target stays recorded here.
	 */
	static MoveButton nowButton;
	static CustomDialog mCustomDialog;
	private Rect mRect;
	private CustomDialog airconditionButtonDialog;
	/**
	 * Fifteen temperatures from 16℃ to 30℃, each led by five tabs; the confirm handler trims the
	 * selection, so "\t\t\t\t\t22℃" is stored as "22℃".
	 */
	public  static ArrayList<String> list = new ArrayList<String>();//数据源、用于显示spinner
	private CustomerSpinner spinner;
	/**
	 * Dragging works only while true; "添加" and adding a button set it, and "保存" clears it.
	 */
	private Boolean IsEdit = false;
	private RadioGroup aircondition_power_radio,aircondition_mode_radio,aircondition_speed_radio;
	/**
	 * Current radio selections, read when a preset is confirmed; they start as 开, 自动 and 自动 until
	 * a radio change replaces them with the button's text.
	 */
	private String power = "开",mode = "自动",speed = "自动";
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.infrared_activity);
		infrared_title = (TextView) findViewById(R.id.infrared_title);
		infrared_back = (Button) findViewById(R.id.infrared_back);
		infrared_add = (Button) findViewById(R.id.infrared_add);
		infrared_context = (RelativeLayout) findViewById(R.id.Infrared_Context);
		infrared_add.setClickable(true);
		infrared_add.setOnTouchListener(infrared_add_ontouch);
		infrared_back.setOnTouchListener(infrared_back_ontouch);
		View view = LayoutInflater.from(InfraredActivity.this).inflate(R.layout.popmenu, null);
		// The width is 100 raw pixels, not dp, so the popup's physical size changes with screen
		// density.
		mPopupWindow = new PopupWindow(view, 100, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		// A non-null background lets setOutsideTouchable dismiss the popup on a tap outside it on
		// older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		infrared_button_aircondition = (Button) view
				.findViewById(R.id.infrared_button_aircondition);
		infrared_button_custom = (Button) view
				.findViewById(R.id.infrared_button_custom);
		InitDialog();
		WindowManager wm = this.getWindowManager();
		// Raw display size in pixels; only Height is used, in the bottomMargin arithmetic of the
		// drag and delete-cancel code.
		Width = wm.getDefaultDisplay().getWidth();
		Height = wm.getDefaultDisplay().getHeight();
		moveButtons = new ArrayList<MoveButton>();
		Intent mIntent = getIntent();
		NAME = mIntent.getStringExtra("NAME");
		SN = mIntent.getStringExtra("SN");
		ID = mIntent.getIntExtra("ID", 0);
		// finish only schedules the close, so the setup below still runs once with ID 0.
		if (ID == 0) {
			Toast.makeText(this, "初始化界面失败", Toast.LENGTH_SHORT).show();
			Log.e("dalmera", "ID = 0,可能是不存在SN");
			finish();
		}
		infrared_title.setText(NAME);
		// Shared progress dialog shown by every send or learn action; its cancel button stops the
		// pending UDP send before closing it.
		mCustomDialog = new CustomDialog(this, MainActivity.mDalmeRaUDP);
		mCustomDialog.setcancelbtnclick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.mDalmeRaUDP.CancelSend();
				mCustomDialog.cancel();
			}
		});
		// Must run after moveButtons and infrared_context are set, because it fills both;
		// airButtonUpdate then opens the database again after updatebutton has closed it.
		updatebutton();
		airButtonUpdate();
	}

	/**
	 * 载入空调的按钮
	 */
	private void airButtonUpdate(){
		// Inflated once and reused on every opening of the preset dialog, so radio and spinner
		// choices carry over between openings.
		mView = View.inflate(this, R.layout.aircondition_button_add, null);
		// list is static, so clearing it stops a second instance from adding the fifteen entries
		// again.
		list.clear();
	    list.add("\t\t\t\t\t16℃");
		list.add("\t\t\t\t\t17℃");
		list.add("\t\t\t\t\t18℃");
		list.add("\t\t\t\t\t19℃");
		list.add("\t\t\t\t\t20℃");
		list.add("\t\t\t\t\t21℃");
		list.add("\t\t\t\t\t22℃");
		list.add("\t\t\t\t\t23℃");
		list.add("\t\t\t\t\t24℃");
		list.add("\t\t\t\t\t25℃");
		list.add("\t\t\t\t\t26℃");
		list.add("\t\t\t\t\t27℃");
		list.add("\t\t\t\t\t28℃");
		list.add("\t\t\t\t\t29℃");
		list.add("\t\t\t\t\t30℃");
		spinner = (CustomerSpinner) mView.findViewById(R.id.aircondition_temp_spinner);
		spinner.setList(list); // 给spinner传递数据源
		aircondition_power_radio = (RadioGroup) mView.findViewById(R.id.aircondition_power_radio);
		aircondition_mode_radio =(RadioGroup) mView.findViewById(R.id.aircondition_mode_radio);
		aircondition_speed_radio =(RadioGroup) mView.findViewById(R.id.aircondition_speed_radio);
		aircondition_power_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) mView.findViewById(radioButtonId);
				power = (String)rb.getText();
				// Choosing 关 disables temperature, mode and speed input and grays the form; any
				// other choice re-enables them and restores the normal background.
				if(power.equals("关")){
					spinner.setEnabled(false);
					aircondition_mode_radio.setEnabled(false);
					aircondition_speed_radio.setEnabled(false);
					mView.setBackgroundColor(getResources().getColor(R.color.gray));
				}else{
					spinner.setEnabled(true);
					aircondition_mode_radio.setEnabled(true);
					aircondition_speed_radio.setEnabled(true);
					mView.setBackgroundResource(R.drawable.airbuttonbg);
				}
			}
		});
		airconditionButtonDialog = new CustomDialog(this);
		infrared_button_aircondition.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				airconditionButtonDialog.setTitle("请选择空调参数");
				// mView is the same view on every opening, so a repeated addView may fail; the
				// empty catch lets the dialog still open.
				try {
					airconditionButtonDialog.addView(mView);
				} catch (Exception e) {
					//do nothing
				}
				airconditionButtonDialog.setHeiight(280);
				airconditionButtonDialog.show();
				airconditionButtonDialog.setconfirmbtnText("确定");
				airconditionButtonDialog.setcancelbtnclick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						airconditionButtonDialog.cancel();
						mPopupWindow.dismiss();
					}
				});
				airconditionButtonDialog.setconfirmBtnclick(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Power is 开 or 关 from the radio text; with 开 and no spinner selection the
						// temperature falls back to "16℃", and with 关 only a fixed label is stored
						// and the other fields are empty.
						if(power.endsWith("开")){
							mAirconditionListAdapter.addButton(new AirconditionList(InfraredActivity.this,ID, 
									"", spinner.getMsg() == null ? "16℃" : spinner.getMsg().trim(), mode, speed, ""));
						}else{
							mAirconditionListAdapter.addButton(new AirconditionList(InfraredActivity.this,ID, 
									"关  闭  空  调", "", "", "", ""));
						}
						airconditionButtonDialog.cancel();
						mPopupWindow.dismiss();
					}
				});
			}
		});
		aircondition_mode_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) mView.findViewById(radioButtonId);
				mode = (String)rb.getText();
			}
		});
		aircondition_speed_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) mView.findViewById(radioButtonId);
				speed = (String)rb.getText();
			}
		});
		// Opens the 25-type picker built by InitDialog and closes the popup it was picked from.
		infrared_button_custom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.show();
				mPopupWindow.dismiss();
			}
		});
		aircondition_ListView = (ListView) findViewById(R.id.aircondition_list);
		mAirconditionListAdapter = new AirButtonListAdapter(this, aircondition_ListView);
		mAirconditionListAdapter.setButtonListMenuClickListener(AirconditionMenuClickListener);
		aircondition_ListView.setAdapter(mAirconditionListAdapter);
		SQLiteDatabase mDatabase = MainActivity.mDalmeRaSQL.getReadableDatabase();
		// ID is joined into the SQL as a number; each matching row becomes one adapter entry
		// carrying the row's ID, BID and five text columns.
		Cursor mCursor = mDatabase.rawQuery("select * from AIRBUTTON where BID=" + ID, null);
		while (mCursor.moveToNext()) {
			mAirconditionListAdapter.addButton(new AirconditionList(mCursor
					.getInt(mCursor.getColumnIndex("ID")), mCursor
					.getInt(mCursor.getColumnIndex("BID")), mCursor
					.getString(mCursor.getColumnIndex("POWER")), mCursor
					.getString(mCursor.getColumnIndex("TEMPURE")), mCursor
					.getString(mCursor.getColumnIndex("MODE")), mCursor
					.getString(mCursor.getColumnIndex("SPEED")), mCursor
					.getString(mCursor.getColumnIndex("OTHER"))));
		}
		mCursor.close();
		// The select listeners are attached only after the stored rows have been loaded.
		mAirconditionListAdapter.setItemSelectListener(mAirButtonListSelectListener);
		mAirconditionListAdapter.setItemLongSelectListener(mAirButtonListLongSelectListener);
	}
    /**
	 * 空调按钮菜单响应事件
	 */
	private AirconditionListMenuClickListener AirconditionMenuClickListener = 
            new AirconditionListMenuClickListener() {
		@Override
		public void click(final AirconditionList mButton, int Type, int postion) {
			// Only menu type 3 (delete, after confirmation) is handled; every other type does
			// nothing.
			switch (Type) {
			case 3:
				final CustomDialog mDialog = new CustomDialog(
						InfraredActivity.this);
				mDialog.setTitle("智慧家园");
				mDialog.setMessage("是否确定删除?");
				mDialog.setconfirmBtnclick(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The entry leaves the adapter only when the database call reports
						// success; on failure a toast is shown and the dialog stays open.
						if (MainActivity.mDalmeRaSQL.delButton("AirconditionList",
                                        mButton.getID())) {
							mAirconditionListAdapter.delButton(mButton);
							mAirconditionListAdapter.notifyDataSetChanged();
							mDialog.cancel();
						} else {
							Toast.makeText(InfraredActivity.this, "数据库删除失败!", Toast.LENGTH_LONG)
									.show();
						}
					}
				}).show();
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed, so the screen can only be left through infrared_back, which
		// also plays the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Converts dp to pixels with the display density and truncates; at density 2.0, 80dp becomes
	 * 160 px.
	 */
	public static int dipToPX(Context ctx, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, ctx.getResources().getDisplayMetrics());
	}

	private void InitDialog() {
		mDialog = new Dialog(this, R.style.mystyle);
		mDialog.setContentView(R.layout.infrared_button_add);
		DialogRelativeLayout = (RelativeLayout) mDialog
				.findViewById(R.id.infrared_content);
		for (int i = 0; i < 25; i++) {
			MoveButton moveButton = new MoveButton(this, i + 1);
			LayoutParams mLayoutParams = new LayoutParams(dipToPX(this, 80),
					dipToPX(this, 70));
			moveButton.isAdd = true;
			int line = i / 3;
			int row = i % 3;
			mLayoutParams.leftMargin = (row + 1) * dipToPX(this, 20) + row
					* dipToPX(this, 80);
			mLayoutParams.topMargin = (line + 1) * dipToPX(this, 20) + line
					* dipToPX(this, 70);
			moveButton.setLayoutParams(mLayoutParams);
			moveButton.setOnClickListener(addOnClickListener);
			DialogRelativeLayout.addView(moveButton);
		}
	}

	private View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clones the picked type into the main area with an empty tag, which mClickListener
			// treats as having no code to send; with no margins set it starts at the container's
			// top-left.
			mDialog.cancel();
			MoveButton moveButton = new MoveButton(InfraredActivity.this,
					((MoveButton) view).getType());
			moveButton.setLayoutParams(new LayoutParams(dipToPX(
					InfraredActivity.this, 80), dipToPX(InfraredActivity.this,
					65)));
			moveButton.setOnTouchListener(moveTouchListener);
			moveButton.setTag("");
			moveButton.setOnClickListener(mClickListener);
			moveButton.setOnLongClickListener(mOnLongClickListener);
			infrared_context.addView(moveButton);
			moveButtons.add(moveButton);
			// Adding a button switches on edit mode so the new button can be dragged at once.
			IsEdit = true;
		}
	};

	private View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning false when not editing lets the view's own handling run, so taps and long
			// presses reach mClickListener and mOnLongClickListener; while editing, returning true
			// takes over the gesture and no click fires.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (IsEdit) {
					Point_X = event.getX();
					Point_Y = event.getY() + dipToPX(InfraredActivity.this, 100);
					mLayoutParams = (RelativeLayout.LayoutParams) view
							.getLayoutParams();
					dragButton = (MoveButton) view;
				} else {
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (IsEdit) {
					// Deletion is offered only when the whole button is above the container's top;
					// with height 130 px, topMargin -140 gives -10, which triggers the prompt.
					if (mLayoutParams.topMargin + mLayoutParams.height < 0) {
						final CustomDialog dialog = new CustomDialog(
								InfraredActivity.this);
						dialog.setTitle("智慧家园");
						dialog.setMessage("确定删除该按钮吗?");
						dialog.setconfirmbtnText("确定");
						dialog.setCancelable(false);
						dialog.setcancelbtnclick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel puts the button back at the top edge, with bottomMargin
								// set to the screen height minus 100dp minus the button height.
								mLayoutParams.topMargin = 0;
								mLayoutParams.bottomMargin = Height
										- dipToPX(InfraredActivity.this, 100)
										- mLayoutParams.height;
								dragButton.setLayoutParams(mLayoutParams);
								dialog.cancel();
							}
						});
						dialog.setconfirmBtnclick(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button leaves both the list and the layout, but the database
								// changes only when "保存" runs delandupdate.
								moveButtons.remove(dragButton);
								infrared_context.removeView(dragButton);
								dialog.cancel();
								Log.e("dalmera",
										"当前界面所剩按钮:"
												+ infrared_context
														.getChildCount() + " "
												+ moveButtons.size());
							}
						});
						dialog.show();
					}
				} else {
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (IsEdit) {
					// Subtracting the DOWN offset from the raw finger position keeps the finger on
					// the same spot of the button; all four margins are kept because delandupdate
					// stores each of them.
					mLayoutParams.leftMargin = (int) (event.getRawX() - Point_X);
					mLayoutParams.topMargin = (int) (event.getRawY() - Point_Y);
					mLayoutParams.bottomMargin = (int) (Height
							- event.getRawY() - Point_X - (mLayoutParams.height - event
							.getX()));
					// rightMargin changes only while it is zero or negative, and then it is set to
					// the grab offset minus the view width.
					if (mLayoutParams.rightMargin <= 0) {
						mLayoutParams.rightMargin = (int) Point_X
								- view.getWidth();
					}
					view.setLayoutParams(mLayoutParams);
				} else {
					return false;
				}
				break;
			}
			return true;
		}
	};

	private View.OnTouchListener infrared_add_ontouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Acts as a pressed state by hand: the pressed image shows on down and the normal
				// one returns on release or when the finger slides off.
				v.setBackgroundResource(R.drawable.common_button_p);
				break;
			case MotionEvent.ACTION_UP:
				if (isInside(v, (int) event.getRawX(), (int) event.getRawY())) {
					v.setBackgroundResource(R.drawable.common_button_n);
					// The label decides the action: "添加" enters edit mode, relabels the back
					// button "保存" and drops the popup 10 px to the right of the button.
					if (((Button) v).getText().toString().trim().equals("添加")) {
						IsEdit = true;
						infrared_back.setText("保存");
						mPopupWindow.showAsDropDown(v, 10, 0);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInside(v, (int) event.getRawX(), (int) event.getRawY())) {
					v.setBackgroundResource(R.drawable.common_button_n);
				}
				break;
			}
			return true;
		}
	};
	private View.OnTouchListener infrared_back_ontouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.back_p);
				break;
			case MotionEvent.ACTION_UP:
				if (isInside(v, (int) event.getRawX(), (int) event.getRawY())) {
					v.setBackgroundResource(R.drawable.back_n);
					// The same button saves or exits depending on its label; saving clears edit
					// mode, writes the layout, then shows "返回" again.
					if (((Button) v).getText().toString().trim().equals("保存")) {
						IsEdit = false;
						delandupdate();
						((Button) v).setText("返回");
					} else {
						finish();
						// Called right after finish so the given enter and exit animations replace
						// the default transition.
						InfraredActivity.this.overridePendingTransition(
								R.anim.into_anim, R.anim.exit_anim);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInside(v, (int) event.getRawX(), (int) event.getRawY())) {
					v.setBackgroundResource(R.drawable.back_n);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Turns raw screen coordinates into view-local ones by subtracting the view's on-screen
	 * position; a view at (50,200) and a touch at (70,210) test the point (20,10). mRect is reused
	 * between calls.
	 */
	private boolean isInside(View view, int x, int y) {
		if (mRect == null) {
			mRect = new Rect();
		}
		view.getDrawingRect(mRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return mRect.contains(x - location[0], y - location[1]);
	}

	/**
	 * @name 删除与数据库同步按钮
	 */
	public static void delandupdate() {
		// Replaces the stored layout: all CONTROL rows for ID are deleted, then one row per button
		// is inserted in list order, so a button removed from moveButtons disappears from the
		// table.
		MainActivity.mDalmeRaSQL.DelRecord("CONTROL", "BID", ID + "");
		for (int i = 0; i < moveButtons.size(); i++) {
			LayoutParams mLayoutParams = (LayoutParams) moveButtons.get(i)
					.getLayoutParams();
			// The values are positional: "null", BID, type, then left, bottom, right and top
			// margins and the tag; their order must match the CONTROL columns that updatebutton
			// reads by name.
			MainActivity.mDalmeRaSQL.add(
					"CONTROL",
					new String[] {
							"null",
							ID + "",
							moveButtons.get(i).getType() + "",
							mLayoutParams.leftMargin + "",
							mLayoutParams.bottomMargin + "",
							mLayoutParams.rightMargin + "",
							mLayoutParams.topMargin + "",
							moveButtons.get(i).getTag()
									.toString() });
		}
	}

	/**
	 * @name 更新按钮
	 */
	private void updatebutton() {
		// Clearing first keeps moveButtons equal to the rows just read, so each row becomes
		// exactly one button in both the list and the layout.
		moveButtons.clear();
		SQLiteDatabase mDatabase = MainActivity.mDalmeRaSQL.getReadableDatabase();
		Cursor mCursor = mDatabase.rawQuery("select * from CONTROL where BID ='"
				+ ID + "'", null);
		while (mCursor.moveToNext()) {
			// Uses the same 80x65dp size as addOnClickListener, so a saved button comes back at
			// its stored margins with the same size.
			LayoutParams mLayoutParams = new LayoutParams(dipToPX(this, 80),
					dipToPX(this, 65));
			mLayoutParams.leftMargin = mCursor
					.getInt(mCursor.getColumnIndex("LEFT"));
			mLayoutParams.bottomMargin = mCursor.getInt(mCursor
					.getColumnIndex("BOTTOM"));
			mLayoutParams.rightMargin = mCursor.getInt(mCursor
					.getColumnIndex("RIGHT"));
			mLayoutParams.topMargin = mCursor
					.getInt(mCursor.getColumnIndex("TOP"));
			MoveButton moveButton = new MoveButton(this, mCursor.getInt(mCursor
					.getColumnIndex("TYPE")));
			moveButton.setTag(mCursor.getString(mCursor.getColumnIndex("OTHER")));
			moveButton.setLayoutParams(mLayoutParams);
			moveButton.setOnClickListener(mClickListener);
			moveButton.setOnLongClickListener(mOnLongClickListener);
			moveButton.setOnTouchListener(moveTouchListener);
			moveButtons.add(moveButton);
			infrared_context.addView(moveButton);
		}
		mCursor.close();
		mDatabase.close();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tag is sent only when it is non-empty; an unlearned button, or no UDP connection,
			// does nothing.
			if (!view.getTag().equals("") && MainActivity.mDalmeRaUDP != null) {
				// The Wi-Fi lock is held just around the send; the progress dialog then waits at
				// most 5 seconds.
				MainActivity.mDalmeRaWifiHelp.getLock().acquire();
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(SN,
						"00004100" + view.getTag().toString(),
						MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
				MainActivity.mDalmeRaWifiHelp.getLock().release();
				mCustomDialog.setMessage("正在遥控");
				mCustomDialog.setmaxSecond(5);
				mCustomDialog.showrotation();
			}
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// Returning false with no UDP connection leaves the long press unconsumed.
			if (MainActivity.mDalmeRaUDP == null) {
				return false;
			} else {
				MainActivity.mDalmeRaWifiHelp.getLock().acquire();
				// "0000400000" is the learn request; the 20-second dialog gives time to aim the
				// original remote, and keeping the view in nowButton records which button is being
				// learned.
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(SN,
						"0000400000", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
				MainActivity.mDalmeRaWifiHelp.getLock().release();
				mCustomDialog.setMessage("正在学习，请对准插座红外接收头持续不断的按下你想学习的按键，直到提示成功为止");
				mCustomDialog.setmaxSecond(20);
				mCustomDialog.showrotation();
				nowButton = (MoveButton) view;
				return true;
			}
		}
	};
	private AirconditionListSelectListener mAirButtonListSelectListener = new AirconditionListSelectListener() {
		@Override
		public void ItemSelect(AirconditionList mButtonList) {
			// The code is read from the AIRBUTTON row by ID rather than taken from the list
			// object, so the latest value stored in the database is what gets sent.
			String mString = MainActivity.mDalmeRaSQL.getStringValues("AIRBUTTON", "ID",
                            mButtonList.getID() + "", "OTHER");
			if (mString != null && !mString.equals("") && MainActivity.mDalmeRaUDP != null) {
				MainActivity.mDalmeRaWifiHelp.getLock().acquire();
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(SN,
						"00004100" + mString, MainActivity.MYHOME_HOST,
                        MainActivity.MYHOME_PORT));
				MainActivity.mDalmeRaWifiHelp.getLock().release();
				mCustomDialog.setMessage("正在遥控");
				mCustomDialog.setmaxSecond(5);
				mCustomDialog.showrotation();
			}
		}
	};
	/**
	 * @name listview挂在的长按事件
	 */
	private AirconditionListLongSelectListener mAirButtonListLongSelectListener 
	        = new AirconditionListLongSelectListener() {
		@Override
		public void ItemLongSelect(final AirconditionList mButtonList) {
			if (MainActivity.mDalmeRaUDP != null) {
				MainActivity.mDalmeRaWifiHelp.getLock().acquire();
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(SN,
						"0000400000", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
				MainActivity.mDalmeRaWifiHelp.getLock().release();
				mCustomDialog.setMessage("正在学习，请对准插座红外接收头持续不断的按下你想学习的按键，直到提示成功为止");
				mCustomDialog.setmaxSecond(20);
				mCustomDialog.showrotation();
				// Clearing nowButton leaves listviewNowButton as the only recorded target for this
				// learn request.
				listviewNowButton = mButtonList;
				nowButton = null;
			}
		}
	};
	 /**
	  * @name listview中长按更新指令
	  */
	public static void airDelAndUpdate() {
		if (!(listviewNowButton.getID() + "").equals("")) {
			// Writes the OTHER value held by listviewNowButton into the AIRBUTTON row with the
			// same ID; it relies on a list long press having set listviewNowButton first.
			MainActivity.mDalmeRaSQL.update("AIRBUTTON", new String[] { "OTHER" },
                    new String[] { listviewNowButton.getOTHER() },
					"ID='" + listviewNowButton.getID() + "'");
		} else {
			MainActivity.mDalmeRaSQL.DelRecord("AIRBUTTON", "ID",
                    listviewNowButton.getID() + "");// 先删除
			MainActivity.mDalmeRaSQL.add("AIRBUTTON", new String[] { "null",
					listviewNowButton.getBID() + "",
					listviewNowButton.getPOWER(),
					listviewNowButton.getTEMPURE(),
					listviewNowButton.getMODE(), listviewNowButton.getSPEED(),
					listviewNowButton.getOTHER() });
		}
	}
}
