package cn.dalmera.weiget;

public interface ListViewDialogItemSelect {
	/**
	 * 选中点击接口
	 * 
	 * @param item
	 *            选中项目
	 * 
	 * */
	public void Select(String item);
}
