/*
 * Downloads the activity's download URL into a download folder under its private files directory,
 * copying 1 KB chunks and posting progress (1) and completion (2) messages to the activity's
 * handler. It shares the activity's fields: downloadDir is set here before message 2 can be read,
 * and the volatile paused flag ends the loop after the chunk in hand.
 */
package com.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadThread extends Thread {
	
	final MainActivity activity;
	
	DownloadThread(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			activity.downloadDir = activity.getFilesDir().toString() + "/download";
			URL url = new URL(activity.downloadUrl);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.connect();
			int contentLength = connection.getContentLength();
			InputStream is = connection.getInputStream();
			
			File file = new File(activity.downloadDir);
			if (!file.exists()) {
				file.mkdir();
				MainActivity.chmod(file.getAbsolutePath());
			}
			
			file = new File(activity.downloadDir, activity.fileName);
			file.createNewFile();
			MainActivity.chmod(file.getAbsolutePath());
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int hasRead = 0;
			while (true) {
				int read = is.read(buffer);
				hasRead += Math.max(read, 0);
				// Float division keeps the fraction: 512000 of 1024000 bytes gives 0.5 * 100 = 50.
				activity.progress = (int)(hasRead / (float)contentLength * 100);
				activity.handler.sendEmptyMessage(1);
				if (read <= 0) {
					activity.handler.sendEmptyMessage(2);
					break;
				} else {
					os.write(buffer, 0, read);
					// Stopping after the write keeps that chunk; no message 2 is sent, so no
					// installer opens.
					if (activity.paused) {
						break;
					}
				}
			}
			os.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
