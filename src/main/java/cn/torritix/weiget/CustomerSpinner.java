/*
 * A Button that works as a picker. Each click builds a new ListViewDialog from the list given to
 * setList. The item chosen becomes both the button text and getMsg's value, and then the dialog is
 * cancelled. setList must be called before the first click.
 */
package cn.torritix.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.dalmera.weiget.ListViewDialog;
import cn.dalmera.weiget.ListViewDialogItemSelect;

import java.util.ArrayList;

/**
 * 温度选择：点击后在 ListViewDialog 中列出各项，选中的一项显示为按钮文字
 */
public class CustomerSpinner extends Button implements View.OnClickListener {
	private ArrayList<String> list;
	private String msg;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/**
	 * 选中的一项，未选择时为 null
	 */
	public String getMsg() {
		return msg;
	}

	@Override
	public void onClick(View v) {
		final ListViewDialog mDialog = new ListViewDialog(getContext());
		// list is read at click time, so a list set later shows on the next click.
		for (int i = 0; i < list.size(); i++) {
			mDialog.addItem(list.get(i));
		}
		mDialog.setOnItemSelectListener(new ListViewDialogItemSelect() {
			@Override
			public void Select(String item) {
				msg = item;
				setText(item);
				mDialog.cancel();
			}
		});
		mDialog.show();
	}
}
