/*
 * Callback receiving an AirconditionList entry, a menu code and a position.
 */
package cn.torritix.weiget;

import cn.torritix.adapter.AirconditionList;

public interface AirconditionListMenuClickListener {
	public void click(AirconditionList list, int menu, int position);
}
