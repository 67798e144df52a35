/*
 * Checks for and installs a newer build of the app. checkUpdate fetches the JSON version file on
 * the calling thread and compares its version with the package's versionCode; for a newer version
 * it shows a notice. Accepting the notice opens a progress dialog and starts downloadApk on a new
 * thread. That thread writes the file and posts to mHandler, which moves the bar and, once the
 * download finishes, hands the file to the system installer. apkUrl, progress and cancelUpdate are
 * shared between the UI and the download thread.
 */
package cn.torritix.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 软件更新：版本文件 {"version":版本号,"url":"APK地址"}，url 可相对于 UPDATE_URL
 */
public class UpdateManager {
	public static String UPDATE_URL = "http://myhome.example/update/version.json";

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private URL apkUrl;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the looper of the thread that creates the UpdateManager. DOWNLOAD copies the shared
	 * progress into the bar; DOWNLOAD_FINISH closes the dialog and starts the install.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件更新
	 */
	public void checkUpdate() {
		try {
			if (isUpdate()) {
				showNoticeDialog();
			} else {
				Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("dalmera", "检查更新失败:" + e);
		}
	}

	/**
	 * 服务器上的版本号是否比当前的 versionCode 新
	 */
	private boolean isUpdate() throws Exception {
		int versionCode = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionCode;
		URL url = new URL(UPDATE_URL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at the end of the stream, so > 0 ends the loop there.
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		is.close();
		conn.disconnect();
		JSONObject mJsonObject = new JSONObject(out.toString("UTF-8"));
		apkUrl = new URL(url, mJsonObject.getString("url"));
		// The comparison is strictly greater, so an equal version counts as no update.
		return mJsonObject.getInt("version") > versionCode;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showDownloadDialog();
							}
						})
				.setNegativeButton(R.string.soft_update_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void showDownloadDialog() {
		View v = View.inflate(mContext, R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only sets the flag. The download thread sees it before its next
								// read and stops without posting DOWNLOAD_FINISH.
								cancelUpdate = true;
							}
						}).create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 在后台线程下载 APK
	 */
	private void downloadApk() {
		// The file name is the same every time, so each download overwrites the one before.
		apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percent done: 512 of 2048 bytes gives 25. When the server sends no
						// length (-1), progress stays 0 throughout.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// Sends one message per chunk of up to 1024 bytes; the handler shows
						// whatever progress holds when it runs.
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					conn.disconnect();
					// The install starts only when the loop ended at the end of the stream rather
					// than on cancel.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					Log.e("dalmera", "下载更新失败:" + e);
				}
			}
		}).start();
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Lets startActivity work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
