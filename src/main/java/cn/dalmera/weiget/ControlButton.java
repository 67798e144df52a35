/*
 * Plain Button subclass that has only a context constructor.
 */
package cn.dalmera.weiget;

import android.content.Context;
import android.widget.Button;

public class ControlButton extends Button {
	public ControlButton(Context context) {
		super(context);
	}
}
