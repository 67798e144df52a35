/*
 * Callback receiving the AirconditionList entry that was long-selected.
 */
package cn.torritix.weiget;

import cn.torritix.adapter.AirconditionList;

public interface AirconditionListLongSelectListener {

	public void ItemLongSelect(AirconditionList list);
}
