package cn.dalmera.weiget;

import cn.dalmera.adapter.ButtonList;

public interface ButtonListSelectListener {
	/**
	 * 选中接口
	 * 
	 * @param item
	 *            点击条目
	 * */
	public void ItemSelect(ButtonList item);
}
