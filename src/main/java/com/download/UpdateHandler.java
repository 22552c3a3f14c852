/*
 * Runs the download thread's messages on the handler's thread: 1 copies the activity's progress
 * into the bar, and 2 opens the finished file in the package installer.
 */
package com.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class UpdateHandler extends Handler {
	
	final MainActivity activity;
	
	UpdateHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// download progress changed
			activity.progressBar.setProgress(activity.progress);
			break;
		case 2:
			// download finished: open the package installer
			File file = new File(activity.downloadDir, activity.fileName);
			// Message 2 is sent only after a read returns no bytes, so the file holds the whole
			// download.
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
