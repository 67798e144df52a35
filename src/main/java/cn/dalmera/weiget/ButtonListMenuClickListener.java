package cn.dalmera.weiget;

import cn.dalmera.adapter.ButtonList;

public interface ButtonListMenuClickListener {
	/**
	 * 菜单选项点击接口
	 * 
	 * @param mButtonList
	 *            点击对象
	 * @param menuid
	 *            点击菜单编号
	 * @param position
	 *            点击位置
	 * */
	public void click(ButtonList mButtonList, int menuid, int position);

}
