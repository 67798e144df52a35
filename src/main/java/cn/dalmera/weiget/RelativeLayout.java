/*
 * A RelativeLayout that slides its content sideways with a Scroller to open and close a menu.
 * OpenMenu and CloseMenu each start an 800 ms scroll and invalidate; every redraw calls
 * computeScroll, which applies the current offset and invalidates again until the scroll ends.
 */
package cn.dalmera.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

public class RelativeLayout extends android.widget.RelativeLayout {
	private Scroller mScroller;
	private boolean OpenMenu=false;
	
	public RelativeLayout(Context context) {
		super(context);
		Init(context);
	}

	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}
	
	private void Init(Context mContext){
		mScroller=new Scroller(mContext);
	}
	
	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			this.scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
			this.invalidate();
		}
	}
	
	public boolean OpenMenu(int width){
		if(!OpenMenu){
			OpenMenu=true;
			// Scrolls to x = 2*width, so a width of 100 shifts the content 200 pixels left;
			// CloseMenu needs the same width to bring it back to 0.
			mScroller.startScroll(0, 0, 2*width, 0, 800);
			this.invalidate();
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean CloseMenu(int width){
		if(OpenMenu){
			OpenMenu=false;
			mScroller.startScroll(2*width, 0, -2*width, 0, 800);
			this.invalidate();
			return true;
		}
		else{
			return false;
		}
	}
}
