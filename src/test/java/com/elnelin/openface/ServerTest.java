package com.elnelin.openface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.UpdateServer;

/** Starts the update server stand-in on a free port for each test and points the JVM's proxy at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		server = UpdateServer.start(folder.getRoot(), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected void serve(String path, byte[] data) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Runs the action, waits for the unnamed threads that the app starts, then runs what they posted to the main looper. */
	public static void runAndWait(Runnable action) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches MainActivity as Android does and waits for its update check. */
	public static MainActivity startApp() throws InterruptedException {
		final MainActivity[] activity = new MainActivity[1];
		runAndWait(new Runnable() {
			@Override
			public void run() {
				activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
			}
		});
		return activity[0];
	}
}
