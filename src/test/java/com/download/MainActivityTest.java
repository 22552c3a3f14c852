/*
 * Robolectric tests that drive MainActivity against a local HTTP server, which sends the first
 * 1024 bytes of a 5000-byte body and then blocks on a shared semaphore until the test releases a
 * permit. This lets a test pause the activity while a download is half done. finish() joins every
 * DownloadThread, drains the main looper so posted UI work runs, and stops the server, so
 * assertions must come after it.
 */
package com.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	final byte[] body = new byte[5000];
	final Semaphore held = new Semaphore(0);
	HttpServer server;
	
	ActivityController<MainActivity> start(String url) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// downloadUrl is set before setup() so the lifecycle callbacks that setup() runs already
		// see it.
		controller.get().downloadUrl = url;
		return controller.setup();
	}
	
	String serve() throws Exception {
		// Seed 7 fills body with the same bytes on every call, so a second serve() sends identical
		// content.
		new Random(7).nextBytes(body);
		// Port 0 lets the OS choose a free port, which is read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body, 0, 1024);
			os.flush();
			// Blocks each response after the first KiB until the test releases a permit.
			held.acquireUninterruptibly();
			os.write(body, 1024, body.length - 1024);
			os.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
	
	void finish() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DownloadThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (server != null) {
			server.stop(0);
		}
	}
	
	@Test
	public void downloadsAndOpensInstaller() throws Exception {
		MainActivity activity = start(serve()).get();
		held.release();
		finish();
		File file = new File(activity.getFilesDir(), "download/应用商店");
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(100, activity.progressBar.getProgress());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("file://" + file, intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
	
	@Test
	public void pauseStopsDownloadAndResumeStartsIt() throws Exception {
		ActivityController<MainActivity> controller = start(serve());
		controller.pause();
		// The first handler uses one permit; the spare one lets the second server's handler run
		// through without blocking after resume.
		held.release(2);
		finish();
		File file = new File(controller.get().getFilesDir(), "download/应用商店");
		// A file shorter than 5000 bytes shows that pausing ended the transfer early.
		assertTrue(file.length() < body.length);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.get().downloadUrl = serve();
		controller.resume();
		finish();
		assertEquals(body.length, file.length());
	}
	
	@Test
	public void badAddressOpensNothing() throws Exception {
		MainActivity activity = start("").get();
		finish();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	@Test
	public void chmodLetsAllReadExistingFile() throws Exception {
		File file = File.createTempFile("chmod", null);
		assertTrue(MainActivity.chmod(file.getPath()));
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
		// chmod reports false for a path that does not exist.
		assertFalse(MainActivity.chmod(file.getPath() + ".missing"));
	}
	
}
