/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package cn.torritix.wifi;

import android.app.Activity;
import android.os.Bundle;

public class SceneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
