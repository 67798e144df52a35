/*
 * A Button whose background swaps between a normal and a pressed image from a fixed drawable
 * table, chosen by a 1-based type, and which vibrates briefly on touch. Each constructor stores
 * the context and calls Init, which turns the type into a table index and sets the normal image.
 * onTouchEvent then switches images as the finger goes down, moves out or lifts, and uses isInside
 * to test raw screen coordinates against the view's bounds.
 */
package cn.dalmera.weiget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.dalmera.api.R;

public class MoveButton extends Button{
	private Rect mRect;
	private Vibrator mVibrator;
	// Index of the normal-state image; the pressed image follows at Type+1
	private int Type=1;
	public boolean isAdd=false;
	/**
	 * Index 0 is unused; type k uses index 2k-1 for its normal image and 2k for its pressed image,
	 * so types 1 to 25 fill indices 1 to 50.
	 */
	private int[] ImageID = {
			0    ,R.drawable.ctr_guan_n,R.drawable.ctr_guan_p,R.drawable.ctr_jx_n,R.drawable.ctr_jx_p,
			R.drawable.ctr_jy_n,R.drawable.ctr_jy_p,R.drawable.ctr_kj_n,R.drawable.ctr_kj_p,R.drawable.ctr_kt_n,
			R.drawable.ctr_kt_p,R.drawable.ctr_syq_n,R.drawable.ctr_syq_p,R.drawable.ctr_tt_n,R.drawable.ctr_tt_p,
			R.drawable.ctr_tz_n,R.drawable.ctr_tz_p,R.drawable.ctr_xyq_n,R.drawable.ctr_xyq_p,R.drawable.ctr_ylj_n,
			R.drawable.ctr_ylj_p,R.drawable.ctr_yljian_n,R.drawable.ctr_yljian_p,R.drawable.ctr_zy_n,R.drawable.ctr_zy_p,
			R.drawable.ctr_zt_n,R.drawable.ctr_zt_p,R.drawable.ctr_0_n,R.drawable.ctr_0_p,R.drawable.ctr_1_n,
			R.drawable.ctr_1_p,R.drawable.ctr_2_n,R.drawable.ctr_2_p,R.drawable.ctr_3_n,R.drawable.ctr_3_p,
			R.drawable.ctr_4_n,R.drawable.ctr_4_p,R.drawable.ctr_5_n,R.drawable.ctr_5_p,R.drawable.ctr_6_n,
			R.drawable.ctr_6_p,R.drawable.ctr_7_n,R.drawable.ctr_7_p,R.drawable.ctr_8_n,R.drawable.ctr_8_p,
			R.drawable.ctr_9_n,R.drawable.ctr_9_p,R.drawable.ctr_an_n,R.drawable.ctr_an_p, R.drawable.ctr_cd_n,
			R.drawable.ctr_cd_p
			};
	private Context mContext;
	
	public MoveButton(Context context,int Type) {
		super(context);
		mContext=context;
		this.Type=Type;
		Init();
	}
	
	public MoveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		Init();
	}

	public MoveButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		Init();
	}
	
	private void Init(){
		if((Type<=25)&&(Type>=1)){
			// Maps type k to its normal-image index, so type 3 becomes 5; any value outside 1..25
			// falls back to index 1, and the XML constructors keep the default of 1, which also
			// maps to 1.
			Type=Type*2-1;
		}
		else{
			Type=1;
		}
		mVibrator=(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		this.setBackgroundResource(ImageID[Type]);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// While isAdd is true, the pressed image is not shown, but the vibration below still
			// runs.
			if(!isAdd){
				this.setBackgroundResource(ImageID[Type+1]);
			}
			mVibrator.vibrate(20);
			break;
		case MotionEvent.ACTION_UP:
			if(isInside(this, (int)event.getRawX(), (int)event.getRawY())){
				this.setBackgroundResource(ImageID[Type]);
				mVibrator.vibrate(30);
			}
			else{
				// Lifting the finger outside the view returns without calling super, so no click
				// is performed.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(!isInside(this, (int)event.getRawX(), (int)event.getRawY())){
				this.setBackgroundResource(ImageID[Type]);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isInside(View v,int x,int y){
		if(mRect==null){
			mRect = new Rect();
		}
		v.getDrawingRect(mRect);
		int[] mArray=new int[2];
		v.getLocationOnScreen(mArray);
		// Raw coordinates are made local by subtracting the view's screen position: a view at
		// (100, 200) touched at (130, 210) tests the point (30, 10).
		return mRect.contains(x-mArray[0], y-mArray[1]);
	}
	
	public int getType(){
		// Reverses Init's mapping: index 5 gives (5+1)/2 = 3.
		return (Type+1)/2;
	}
}
