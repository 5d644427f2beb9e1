package com.elnelin.openface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.elnelin.openface.util.PathMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends ServerTest {

	private final Activity[] activity = new Activity[1];

	private String start() throws InterruptedException {
		runAndWait(new Runnable() {
			@Override
			public void run() {
				activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
			}
		});
		return shadowOf((WebView) shadowOf(activity[0]).getContentView()).getLastLoadedUrl();
	}

	@Test
	public void showsBundledPageAndUpdateDialog() throws Exception {
		serve("openface/version.json", ("{\"apk_version\":\"1.1\",\"apk_url\":"
				+ "\"http://www.cardgame.example/openface/openface.apk\"}").getBytes(StandardCharsets.UTF_8));
		assertEquals(PathMgr.mainLocalUrl(), start());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void showsUnzippedPageAfterWebAssetUpdate() throws Exception {
		File index = new File(PathMgr.apExterStoPath(RuntimeEnvironment.getApplication()) + "www/index.html");
		index.getParentFile().mkdirs();
		Files.write(index.toPath(), "<h1>new</h1>".getBytes(StandardCharsets.UTF_8));
		String url = start();
		assertEquals(PathMgr.mainUrl(activity[0]), url);
	}
}
