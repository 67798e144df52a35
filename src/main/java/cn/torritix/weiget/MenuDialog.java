/*
 * Dialog subclass that adds nothing beyond the base constructor taking a context.
 */
package cn.torritix.weiget;

import android.app.Dialog;
import android.content.Context;

public class MenuDialog extends Dialog { 
	public MenuDialog(Context context) {
	   super(context);
	}
}
