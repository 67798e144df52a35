/*
 * Shows saved air-conditioner settings in a ListView, one freshly inflated row per
 * AirconditionList, each with a swipe-revealed menu of two buttons. Touch events on a row record
 * which item was touched and open or close that row's menu. The open row, its height and the
 * list's scroll offset are kept in fields, so open() and the scroll listener can pin the list and
 * reopen the menu. Menu-button clicks close the menu and pass the item, looked up by ID, to the
 * menu listener. Row clicks and long clicks vibrate and pass the last touched item to the select
 * listeners.
 */
package cn.torritix.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.torritix.weiget.AirconditionListLongSelectListener;
import cn.torritix.weiget.AirconditionListMenuClickListener;
import cn.torritix.weiget.AirconditionListSelectListener;
import cn.torritix.wifi.R;
import cn.dalmera.weiget.RelativeLayout;

import java.util.ArrayList;

public class AirButtonListAdapter extends BaseAdapter {

	private Context mContext;

	private ListView mListView;

	private Vibrator mVibrator;

	/**
	 * Backing list; an item's index here is the row position stored as each row view's tag.
	 */
	private ArrayList<AirconditionList> ViewList;

	private int downX;

	/**
	 * Row height captured when a menu opens, reused by open() and the menu-button handler.
	 */
	private int Height;

	/**
	 * 0 while no menu is open, 1 while one is; it changes by one only when OpenMenu or CloseMenu
	 * returns true.
	 */
	private int IsMenu = 0;

	/**
	 * Item under the most recent touch-down; row click and long click report this field rather
	 * than looking up the clicked view.
	 */
	private AirconditionList list;

	/**
	 * lastposition and lastY hold the first visible position and its child's top offset at menu
	 * open, for setSelectionFromTop to restore.
	 */
	private int lastposition = 0;

	private int lastY;

	private AirconditionListLongSelectListener mAirButtonListLongSelectListener;

	private AirconditionListMenuClickListener airconditionMenuClickListener;

	/**
	 * Row whose menu is open; cleared when a swipe closes it.
	 */
	private RelativeLayout mRelativeLayout;

	private AirconditionListSelectListener mAirButtonListSelectListener;

	public AirButtonListAdapter(Context mContext, ListView mListView) {
		this.ViewList = new ArrayList<AirconditionList>();

		this.mContext = mContext;
		
		this.mListView = mListView;
		
		this.mListView.setOnScrollListener(mScrollListener);
	}

	/**
	 * notifyDataSetChanged makes the ListView call getView again, inflating new rows.
	 */
	public void addButton(AirconditionList mButtonList) {
		ViewList.add(mButtonList);

		notifyDataSetChanged();
	}

	/**
	 * Linear search by record ID returning the first match, or null if none; with IDs [5, 9],
	 * selectButton(9) returns the second item.
	 */
	public AirconditionList selectButton(int ID) {
		for (int i = 0; i < ViewList.size(); i++) {
			if (ViewList.get(i).getID() == ID) {
				return ViewList.get(i);
			}
		}
		return null;
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// The row's tag is its position, so parsing its string gives the index into
				// ViewList.
				list = ViewList.get(Integer.parseInt(v.getTag().toString()));
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// swiping left by a third of the row height opens the menu, swiping back closes it
				if (downX - event.getX() >= v.getHeight() / 3) {
					// Opens only when no menu is open, so a second row can't open over the first;
					// with a 90 px row the threshold is 90/3 = 30, so moving from x=200 to x=170
					// opens it.
					if (IsMenu == 0) {
						// Scroll position is captured before opening so onScroll can hold the list
						// there.
						lastposition = mListView.getFirstVisiblePosition();
						lastY = mListView.getChildAt(0).getTop();
						Height = v.getHeight();
						IsMenu = ((RelativeLayout) v).OpenMenu(v.getHeight()) ? IsMenu + 1
								: IsMenu;
						mRelativeLayout = (RelativeLayout) v;
					}

				} else if (Math.abs(downX - event.getX()) >= v.getHeight() / 3) {
					// Reached only for a rightward move of at least a third of the row height,
					// since leftward moves are caught above.
					if (IsMenu == 1) {
						IsMenu = ((RelativeLayout) v).CloseMenu(v.getHeight()) ? IsMenu - 1
								: IsMenu;
						// a rightward swipe on another row closes nothing, so the open row is kept
						if (IsMenu == 0) {
							mRelativeLayout = null;
						}
					}
				}
				break;

			}
			// Returning false leaves the event unconsumed, so the row's click and long-click
			// listeners still fire.
			return false;
		}
	};

	public int getCount() {

		return ViewList.size();
	}

	public Object getItem(int arg0) {
		return ViewList.get(arg0);
	}

	public long getItemId(int arg0) {
		// The item ID is the position, not the record's ID.
		return arg0;
	}

	// 绘制列表界面
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Fetched on every call; the click handlers below use whatever mVibrator holds when they
		// run.
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A new row is inflated on every call and arg1 is never reused; tagging it with its
		// position lets the touch listener find its item.
		View Convertview = View.inflate(mContext,
				R.layout.aircontidion_list_item, null);
		Convertview.setTag(arg0);
		if (Convertview == null)
			return null;

		// 设置滑动事件
		Convertview.setOnTouchListener(mOnTouchListener);

		// The trimmed temperature text from "16℃" to "30℃" picks the matching img_temp drawable;
		// any other text keeps the layout's default background.
		if (ViewList.get(arg0).getTEMPURE().trim().equals("16℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_16);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("17℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_17);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("18℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_18);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("19℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_19);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("20℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_20);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("21℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_21);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("22℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_22);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("23℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_23);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("24℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_24);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("25℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_25);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("26℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_26);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("27℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_27);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("28℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_28);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("29℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_29);
		} else if (ViewList.get(arg0).getTEMPURE().trim().equals("30℃")) {
			Convertview.findViewById(R.id.airbutton_list_tempure)
					.setBackgroundResource(R.drawable.img_temp_30);
		}

		// Exact match with no trim, unlike the temperature check; on a match, textView2, textView3
		// and textView5 are blanked while the power text is still shown below.
		if (ViewList.get(arg0).getPOWER().equals("关  闭  空  调")) {
			((TextView) Convertview.findViewById(R.id.textView2)).setText("");
			((TextView) Convertview.findViewById(R.id.textView3)).setText("");
			((TextView) Convertview.findViewById(R.id.textView5)).setText("");
		}

		((TextView) Convertview
				.findViewById(R.id.airbutton_list_power)).setText(ViewList
				.get(arg0).getPOWER());

		((TextView) Convertview.findViewById(R.id.airbutton_list_mode))
				.setText(ViewList.get(arg0).getMODE());

		((TextView) Convertview.findViewById(R.id.airbutton_list_speed))
				.setText(ViewList.get(arg0).getSPEED());

		// Each menu button gets three tags: the btn1 key holds a code ("2" for btn1, "3" for
		// btn2), the btn2 key holds the row position, and the layout key holds the record ID.
		Convertview.findViewById(R.id.airbutton_list_btn1).setTag(
				R.id.airbutton_list_btn1, "2");

		Convertview.findViewById(R.id.airbutton_list_btn1).setTag(

		R.id.airbutton_list_btn2, arg0);
		Convertview.findViewById(R.id.airbutton_list_btn2).setTag(
				R.id.airbutton_list_btn2, arg0);

		Convertview.findViewById(R.id.airbutton_list_btn2).setTag(
				R.id.airbutton_list_btn1, "3");

		Convertview.findViewById(R.id.airbutton_list_btn1)

		.setBackgroundResource(R.drawable.btn_update_normal);
		Convertview.findViewById(R.id.airbutton_list_btn2)
				.setBackgroundResource(R.drawable.btn_remove_normal);

		Convertview.findViewById(R.id.airbutton_list_btn1)
				.setOnClickListener(mOnClickListener);
		Convertview.findViewById(R.id.airbutton_list_btn2)
				.setOnClickListener(mOnClickListener);

		// Storing the record ID lets the click handler find the item through selectButton rather
		// than by position.
		Convertview.findViewById(R.id.airbutton_list_btn1).setTag(
				R.layout.aircontidion_list_item, ViewList.get(arg0).getID());
		Convertview.findViewById(R.id.airbutton_list_btn2).setTag(
				R.layout.aircontidion_list_item, ViewList.get(arg0).getID());

		
		Convertview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A 40 ms vibration as feedback.
				mVibrator.vibrate(40);
				// list is null until some row has had a touch-down.
				if (mAirButtonListSelectListener != null && list != null) {
					mAirButtonListSelectListener.ItemSelect(list);
				}
			}
		});
		
		Convertview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				mVibrator.vibrate(40);
				if (mAirButtonListLongSelectListener != null && list != null) {
					mAirButtonListLongSelectListener
							.ItemLongSelect(list);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		

		return Convertview;

	}

	/**
	 * Reopens the saved row's menu at the saved height after restoring the scroll position; does
	 * nothing while no menu is counted open.
	 */
	public void open() {
		if (IsMenu != 0) {
			
			mListView.setSelectionFromTop(lastposition, lastY);
			mRelativeLayout.OpenMenu(Height);
		}
	}

	public boolean delButton(AirconditionList mButtonList) {
		// Removal uses equals, which AirconditionList doesn't override, so only the same instance
		// matches; the ListView is not notified here.
		return ViewList.remove(mButtonList);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (airconditionMenuClickListener != null) {
				// Relies on mRelativeLayout having been set by an earlier swipe-open; the menu is
				// closed before the listener is called.
				IsMenu = mRelativeLayout.CloseMenu(Height) ? IsMenu - 1
						: IsMenu;
				// Passes the item found by record ID (null if it is no longer in the list), the
				// button's code tag, and the row position.
				airconditionMenuClickListener.click(
						selectButton(Integer.parseInt(v.getTag(
								R.layout.aircontidion_list_item).toString())),
						Integer.parseInt(v.getTag(R.id.airbutton_list_btn1)
								.toString()), Integer.parseInt(v.getTag(
								R.id.airbutton_list_btn2).toString()));
			}
		}
	};
	
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		// Runs on every scroll change; while IsMenu is above 0, resetting to the saved position
		// undoes any movement.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// keep the list still while a menu is open
			if (IsMenu > 0)
				mListView.setSelectionFromTop(lastposition, lastY);
		}
	};

	/**
	 * Every listener may stay null; each callback checks for null before use.
	 */
	public void setButtonListMenuClickListener(
			AirconditionListMenuClickListener airconditionMenuClickListener) {
		this.airconditionMenuClickListener = airconditionMenuClickListener;
	}

	public void setItemSelectListener(
			AirconditionListSelectListener mButtonListSelectListener) {
		this.mAirButtonListSelectListener = mButtonListSelectListener;
	}

	public void setItemLongSelectListener(
			AirconditionListLongSelectListener mAirButtonListLongSelectListener) {
		this.mAirButtonListLongSelectListener = mAirButtonListLongSelectListener;
	}
}
