/*
 * Callback receiving the AirconditionList entry that the user selected.
 */
package cn.torritix.weiget;

import cn.torritix.adapter.AirconditionList;

public interface AirconditionListSelectListener {

	public void ItemSelect(AirconditionList list);
}
