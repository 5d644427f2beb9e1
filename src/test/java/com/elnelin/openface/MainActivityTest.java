/*
 * Checks which page MainActivity loads. It loads the bundled URL and shows an update dialog when
 * the served version.json names a newer APK. It loads the unzipped page's URL once www/index.html
 * exists under the app's external storage path.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends ServerTest {

	/**
	 * Reads back the URL the activity last loaded into the WebView that is its content view.
	 */
	private static String pageUrl(Activity activity) {
		return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
	}

	@Test
	public void showsBundledPageAndUpdateDialog() throws Exception {
		serve("openface/version.json", ("{\"apk_version\":\"1.1\",\"apk_url\":"
				+ "\"http://www.cardgame.example/openface/openface.apk\"}").getBytes(StandardCharsets.UTF_8));
		assertEquals(PathMgr.mainLocalUrl(), pageUrl(startApp()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void showsUnzippedPageAfterWebAssetUpdate() throws Exception {
		// Writing index.html directly leaves what a finished web-asset update leaves, without any
		// download.
		File index = new File(PathMgr.apExterStoPath(RuntimeEnvironment.getApplication()) + "www/index.html");
		index.getParentFile().mkdirs();
		Files.write(index.toPath(), "<h1>new</h1>".getBytes(StandardCharsets.UTF_8));
		MainActivity activity = startApp();
		assertEquals(PathMgr.mainUrl(activity), pageUrl(activity));
	}
}
