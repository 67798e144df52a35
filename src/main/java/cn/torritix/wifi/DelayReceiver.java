/*
 * Handles the delay-time broadcast. It sends a command for the SN of MainActivity's current button
 * through MainActivity's UDP sender to its home host and port. The switch state picks one of two
 * fixed payloads. It then shows the rotation dialog and a long toast.
 */
package cn.torritix.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.dalmera.function.SendMessageInfo;

public class DelayReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the cn.dalmera.delaytime broadcast is handled; other actions do nothing.
		if (intent.getAction().equals("cn.dalmera.delaytime")) {// 广播
			// Checked sends the payload ending in 0; unchecked sends the one ending in 1.
			if (MainActivity.Control_stat.isChecked()) {// 每次倒计时结合和更改时服务器的开关
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(MainActivity.mButtonList.getSN(),
						"00008000020000", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
			} else {
				MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(MainActivity.mButtonList.getSN(),
						"00008000020001", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
			}
			// dialog等信息提示
			MainActivity.mCustomDialog.showrotation();
			// Clears the message and hides the buttons after showing the rotation view.
			MainActivity.mCustomDialog.setMessage(null);
			MainActivity.mCustomDialog.setButtonVisibility(false);

			Toast.makeText(context, "倒计时操作成功", Toast.LENGTH_LONG).show();
		}

	}
}
