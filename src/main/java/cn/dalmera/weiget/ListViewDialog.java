/*
 * Shows a list of strings through an ArrayAdapter backed by mArrayList; addItem and clearItem
 * change the list and refresh the adapter. Tapping a row passes its text to the registered
 * ListViewDialogItemSelect without closing the dialog. Because setCancelable(false) stops the
 * usual back-key dismissal, onKeyDown closes the dialog itself.
 */
package cn.dalmera.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.dalmera.api.R;

import java.util.ArrayList;

public class ListViewDialog extends Dialog {
	private ListView mListView;
	private ArrayList<String> mArrayList;
	private ArrayAdapter<String> mAdapter;
	private ListViewDialogItemSelect mDialogItemSelect;
	public ListViewDialog(Context context) {
		super(context,R.style.RotationDialog);
		setContentView(R.layout.listviewdialog);
		setCancelable(false);		
		mListView = (ListView) findViewById(R.id.ListView_dialog);
		mArrayList = new ArrayList<String>();
		mAdapter = new ArrayAdapter<String>(context, R.layout.simple_listviewadapter, mArrayList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, taps are ignored.
				if(mDialogItemSelect != null){
					mDialogItemSelect.Select(mAdapter.getItem(position));
				}
			}
		});
		
	}
	
	public void setOnItemSelectListener(ListViewDialogItemSelect DialogItemSelect){
		mDialogItemSelect = DialogItemSelect;
	}
	

	
	public void addItem(String item){
		mArrayList.add(item);
		// The adapter must be notified after its backing list changes, or the ListView shows stale
		// rows.
		mAdapter.notifyDataSetChanged();
	}
	
	public void clearItem(){
		mArrayList.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Needed because the dialog is not cancelable, which disables the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {					
			cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public String getItem(int itemID){
		// An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return mArrayList.get(itemID); 
	}
	
	public int getCount(){
		return mArrayList.size();
	}
}
