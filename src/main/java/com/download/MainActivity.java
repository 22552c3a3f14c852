/*
 * Shows a progress bar and starts the download thread, which shares this activity's fields as
 * state with UpdateHandler. onPause sets paused to stop the thread after its current chunk;
 * onResume clears it and starts a fresh thread, which rewrites the file from its first byte.
 */
package com.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {
	
	String fileName = "应用商店";
	String downloadDir;
	String downloadUrl = "http://download.example/appstore_update.apk";
	
	Handler handler = new UpdateHandler(this);
	ProgressBar progressBar;
	int progress = 0;
	volatile boolean paused = false;
	
	public static boolean chmod(String path) {
		boolean result = false;
		try {
			Process ps = Runtime.getRuntime().exec("chmod 755 " + path); 
			ps.waitFor();
			// True only on a zero exit code; any exception leaves false.
			result = ps.exitValue() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.progressBar = findViewById(R.id.update_progress);
		new DownloadThread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		this.paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (this.paused) {
			this.paused = false;
			new DownloadThread(this).start();
		}
	}

}
