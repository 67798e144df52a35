/*
 * Shows a checkbox as a switch: the background is switch_on when checked and switch_off otherwise,
 * and the default check mark is replaced with a transparent drawable. Every constructor goes
 * through init, so new instances start checked.
 */
package cn.dalmera.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.dalmera.api.R;

public class CheckBoxImage extends CheckBox {

	public CheckBoxImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CheckBoxImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CheckBoxImage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setChecked(true);
		//隐藏原系统默认图标
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setChecked(boolean checked) {
		// The background is set on every call, before the state changes, so it matches even when
		// the state is unchanged.
		if (checked) {
			setBackgroundResource(R.drawable.switch_on);
		} else {
			setBackgroundResource(R.drawable.switch_off);
		}
		super.setChecked(checked);
	}

	

}
