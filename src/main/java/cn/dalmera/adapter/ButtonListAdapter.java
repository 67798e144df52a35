/*
 * Shows a list of ButtonList entries as swipeable rows in a ListView, inflating each row from a
 * layout with two buttons. One touch listener, shared by every row, tracks horizontal swipes. A
 * left swipe of a third of the row height opens that row's menu through the custom RelativeLayout,
 * and a rightward swipe of that size closes it. A tap while no menu is open reports the row to the
 * select listener. While a menu is open, the scroll listener pins the list to the saved position.
 * A button click closes the open menu and passes the entry, a kind code and the row position to
 * the menu listener.
 */
package cn.dalmera.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmera.api.R;
import cn.dalmera.weiget.ButtonListMenuClickListener;
import cn.dalmera.weiget.ButtonListSelectListener;
import cn.dalmera.weiget.RelativeLayout;

import java.util.ArrayList;

public class ButtonListAdapter extends BaseAdapter {
	private int downX;
	private int lastY;
	private int IsMenu = 0;// number of open item menus (0 or 1)
	/**
	 * First visible position saved when a menu opens; onScroll and open() restore it together with
	 * lastY.
	 */
	private int lastposition = 0;

	/**
	 * Created once and reused by isInside on every tap.
	 */
	private Rect mRect;

	/**
	 * Row height saved at open time; the click listener passes it to CloseMenu and open() passes
	 * it to OpenMenu.
	 */
	private int Height;
	
	/**
	 * Row whose menu is open; set to null when a swipe closes it.
	 */
	private RelativeLayout mRelativeLayout;
	private Context mContext;
	private ListView mListView;
	private ArrayList<ButtonList> ViewList = new ArrayList<ButtonList>();
	private ButtonListSelectListener mButtonListSelectListener;
	private ButtonListMenuClickListener menuClickListener;
	
	/**
	 * Registers the scroll listener here, so scroll pinning works for as long as this adapter
	 * exists.
	 */
	public ButtonListAdapter(Context mContext,ListView l) {
		this.mContext=mContext;
		this.mListView = l;
		this.mListView.setOnScrollListener(mScrollListener);
	}
	public void addButton(ButtonList ambl) {
		ViewList.add(ambl);
		this.notifyDataSetChanged();

	}
	/**
	 * Linear search returning the first entry with the given ID, or null if no entry has it.
	 */
	public ButtonList selectButton(int ID){
		ButtonList tmp=null;
		for(int i=0;i<ViewList.size();i++){
			if( ViewList.get(i).getID()==ID){
				tmp=ViewList.get(i);
				break;
			}
		}
		return tmp;
	}
	@Override
	public int getCount() {

		return this.ViewList.size();
	}

	@Override
	public Object getItem(int position) {

		return this.ViewList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not used. The position tag is
		// parsed back on ACTION_UP to find the entry.
		View mView = View.inflate(mContext, R.layout.button_list, null);
		mView.setTag(position);
		
		if (mView != null) {
			mView.setOnTouchListener(mOnTouchListener);
			if (ViewList.get(position).getType() == 1) {
				mView.findViewById(R.id.button_list_IMG)
						.setBackgroundResource(R.drawable.icon_product);
				((TextView) mView.findViewById(R.id.button_list_SN))
						.setText(ViewList.get(position).getSN());
				mView.findViewById(R.id.button_list_btn1)
						.setBackgroundResource(R.drawable.btn_add_normal);
				// The tag under the btn1 key is the kind code: "1" for type 1 rows, "2" otherwise,
				// and "3" on btn2. For a type 1 row at position 4 with ID 17, clicking btn1 gives
				// click(selectButton(17), 1, 4).
				mView.findViewById(R.id.button_list_btn1).setTag(R.id.button_list_btn1,"1");
			} else {
				mView.findViewById(R.id.button_list_btn1).setTag(R.id.button_list_btn1,"2");
				mView.findViewById(R.id.button_list_IMG)
						.setBackgroundResource(R.drawable.icon_control);
				((TextView) mView.findViewById(R.id.button_list_SN))
						.setText(ViewList.get(position).getSN());
			}
			mView.findViewById(R.id.button_list_btn2).setTag(R.id.button_list_btn2,position);
			mView.findViewById(R.id.button_list_btn1).setTag(R.id.button_list_btn2, position);
			mView.findViewById(R.id.button_list_btn2).setTag(R.id.button_list_btn1,"3");
			mView.findViewById(R.id.button_list_btn1)
			.setOnClickListener(mOnClickListener);
			mView.findViewById(R.id.button_list_btn2)
					.setOnClickListener(mOnClickListener);
			mView.findViewById(R.id.button_list_btn2)
					.setBackgroundResource(R.drawable.btn_remove_normal);
			((TextView) mView.findViewById(R.id.button_list_NAME))
					.setText(ViewList.get(position).getName());
			mView.findViewById(R.id.button_list_btn1).setTag(R.layout.button_list,ViewList.get(position).getID());
			mView.findViewById(R.id.button_list_btn2).setTag(R.layout.button_list,ViewList.get(position).getID());
		}
		return mView;
	}

	/**
	 * Returns true for every event so the row keeps receiving the MOVE and UP events the swipe
	 * logic needs.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// For a 90px row, a leftward drag of 30px or more reaches the open threshold.
				if (downX - event.getX() >= v.getHeight() / 3) {
					if (IsMenu == 0) {
						// Saves the scroll position before opening so onScroll can hold the list
						// still while the menu shows.
						lastposition = mListView.getFirstVisiblePosition();
						lastY = mListView.getChildAt(0).getTop() ;
						Height=v.getHeight();
						// The counter rises only when OpenMenu reports success, so it stays 0 or
						// 1.
						IsMenu+=((RelativeLayout)v).OpenMenu(v.getHeight())?1:0;
						mRelativeLayout=((RelativeLayout)v);
					}
				} else if (Math.abs(downX - event.getX()) >= v.getHeight() / 3
						&& IsMenu == 1) {
					IsMenu-=((RelativeLayout)v).CloseMenu(v.getHeight())?1:0;
					// a rightward swipe on another row closes nothing, so the open row is kept
					if (IsMenu == 0) {
						mRelativeLayout = null;
					}
					
				}
				break;
			case MotionEvent.ACTION_UP:
				// Counts as a tap only when no menu is open and the finger lifts inside the row.
				// Raw screen coordinates go to isInside.
				if (IsMenu == 0
						&& isInside(v, (int) event.getRawX(),
								(int) event.getRawY())) {
					if (mButtonListSelectListener != null)
						mButtonListSelectListener
								.ItemSelect(ViewList.get(Integer.parseInt(v.getTag().toString())));
				}
				break;

			default:

				break;
			}

			return true;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (menuClickListener != null) {
				// Closes the open row with the saved height before reporting, and only when a menu
				// listener is set.
				IsMenu -= mRelativeLayout.CloseMenu(Height) ? 1 : 0;
				menuClickListener.click(selectButton(Integer.parseInt(v.getTag(R.layout.button_list).toString())),Integer.parseInt(v.getTag(R.id.button_list_btn1).toString()),Integer.parseInt(v.getTag(R.id.button_list_btn2).toString()));
			}

		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Every scroll callback snaps the list back while a menu is open, so the open row
			// cannot scroll away.
			if (IsMenu > 0) {
				mListView.setSelectionFromTop(lastposition, lastY);
			}
		}
	};


	public void setItemSelectListener(ButtonListSelectListener mOnItemSelect) {

		this.mButtonListSelectListener = mOnItemSelect;

	}

	/**
	 * Converts screen coordinates to view-local ones by subtracting the view's screen location,
	 * then tests them against its drawing rectangle.
	 */
	private boolean isInside(View v, int x, int y) {

		if (mRect == null)
			mRect = new Rect();
		v.getDrawingRect(mRect);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return mRect.contains((x - location[0]), (y - location[1]));
	}

	public void setButtonListMenuClickListener(ButtonListMenuClickListener l) {

		menuClickListener = l;

	}
	
	/**
	 * If the counter shows an open menu, restores the saved scroll position and reopens the saved
	 * row at the saved height.
	 */
	public void open(){
		if(IsMenu!=0){
			mListView.setSelectionFromTop(lastposition, lastY);
    		mRelativeLayout.OpenMenu(Height);   	
		}
	}
	/**
	 * Returns true as soon as any entry's SN equals the given string.
	 */
	public boolean SelectSN(String SN) {
		boolean tmp = false;
		for (int i = 0; i < ViewList.size(); i++)
			if (ViewList.get(i).getSN().equals(SN)) {
				tmp = true;
				break;
			}
		return tmp;
	}
	
	/**
	 * Removes the first equal entry; unlike addButton, it does not call notifyDataSetChanged.
	 */
	public boolean delButton(ButtonList ambl) {
		return ViewList.remove(ambl);
	}
	
	/**
	 * Renames the first entry with the given ID, and notifies only when a match is found.
	 */
	public void editName(int ID,String name) {
		for(int i=0;i<ViewList.size();i++){
			if(ViewList.get(i).getID()==ID)
				{
				ViewList.get(i).setName(name);
				notifyDataSetChanged();
				break;
				}
		}	
	}

}
