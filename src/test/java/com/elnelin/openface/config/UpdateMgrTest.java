/*
 * Exercises UpdateMgr against files served over HTTP: the version check and its confirm dialog,
 * APK download with a signature check and installer launch, back-key cancel, and web-asset zip
 * download and unzip. Each test drives the manager through runAndWait, so background downloads
 * finish and their main-looper callbacks run before the assertions. Outcomes are observed in three
 * places: the events list filled by the UpdateEventCallback, the intents recorded in started, and
 * files under the external storage paths.
 */
package com.elnelin.openface.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.elnelin.openface.ServerTest;
import com.elnelin.openface.util.Constant;
import com.elnelin.openface.util.PathMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class UpdateMgrTest extends ServerTest {

	/**
	 * Requests go through the proxy and are answered by path, so this URL serves
	 * openface/openface.apk from the test folder.
	 */
	private static final String APK_URL = "http://www.cardgame.example/openface/openface.apk";
	private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);

	private Activity activity;
	/**
	 * Names of the UpdateEventCallback calls in order, so a test can compare its toString with
	 * strings like [fail, fail].
	 */
	private final List<String> events = new ArrayList<>();
	private final List<Intent> started = new ArrayList<>();
	/** Records the installer intent and stops there: UpdateMgr.exitApp would end the JVM. */
	private ContextWrapper context;

	@Before
	public void setUp() {
		// A real Activity gives UpdateMgr a context that can show dialogs, and its package
		// manager's shadow can be edited by the tests.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = new ContextWrapper(activity) {
			@Override
			public void startActivity(Intent intent) {
				started.add(intent);
				// The exception travels out through runAndWait, which is why the installer test
				// wraps the update in try/catch.
				throw new IllegalStateException("installer started");
			}
		};
	}

	private UpdateMgr updateMgr() {
		// The callback is set on every call, so whichever manager is returned reports into this
		// test's events list.
		UpdateMgr mgr = UpdateMgr.getInstance(context);
		mgr.setUpdateEventCallback(new UpdateMgr.UpdateEventCallback() {
			@Override
			public void onUpdateFailEvent() {
				events.add("fail");
			}

			@Override
			public void onUpdateCompleteEvent() {
				events.add("complete");
			}

			@Override
			public void onUpdateCancelEvent() {
				events.add("cancel");
			}
		});
		return mgr;
	}

	private static UpdateInfo info(String url, boolean apk, UpdateMode mode) {
		UpdateInfo info = new UpdateInfo();
		info.setDownloadUrl(url);
		info.setApk(apk);
		// Stored as an ordinal, which getUpdateMode maps back to the enum.
		info.setUpdateMode(mode.ordinal());
		return info;
	}

	private void serveVersion(String version) throws IOException {
		// Builds the version.json body that the check reads: apk_version is compared with the
		// installed version, and apk_url becomes the download URL, as the assertion on
		// getDownloadUrl shows.
		serve("openface/version.json", ("{\"apk_version\":\"" + version + "\",\"apk_url\":\"" + APK_URL + "\"}")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The handler receives the check's result message; null goes in as the first argument, as in
	 * MainActivity.
	 */
	private void check(final Handler handler) throws InterruptedException {
		runAndWait(new Runnable() {
			@Override
			public void run() {
				updateMgr().checkUpdateInfo(null, handler);
			}
		});
	}

	private void update(final UpdateInfo info) throws InterruptedException {
		runAndWait(new Runnable() {
			@Override
			public void run() {
				updateMgr().update(info);
			}
		});
	}

	/** The installed app and the downloaded file as the device's package manager reads them. */
	private void signatures(String installed, String archive) {
		// Sets the installed package's signature and the signature reported for the downloaded
		// archive path, so a test can make them match or differ.
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {
				new Signature(installed) };
		PackageInfo info = new PackageInfo();
		info.packageName = activity.getPackageName();
		info.signatures = new Signature[] { new Signature(archive) };
		pm.setPackageArchiveInfo(PathMgr.apExterStoApkPath(activity), info);
	}

	@Test
	public void newerVersionAsksToDownloadTheApk() throws Exception {
		serveVersion("1.1");
		final Message[] sent = new Message[1];
		check(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, since the original is recycled after
				// handleMessage returns.
				sent[0] = Message.obtain(msg);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("需下载新版本才能使用，确认下载？", shadowOf(dialog).getMessage());

		// Clicking the positive button queues the message, and idling the main looper delivers it
		// to the handler.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constant.MSG_DOWNLOAD, sent[0].what);
		UpdateInfo info = (UpdateInfo) sent[0].obj;
		assertEquals(APK_URL, info.getDownloadUrl());
		assertTrue(info.isApk());
		// A newer served version yields an APK update in FORCE_UPDATE mode.
		assertEquals(UpdateMode.FORCE_UPDATE, info.getUpdateMode());
	}

	@Test
	public void versionsAreComparedSegmentBySegment() throws Exception {
		// Installed 1.10 against served 2.0b: the first segments, 1 and 2, already decide that the
		// served one is newer, so the dialog shows.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.10";
		serveVersion("2.0b");
		check(new Handler(Looper.getMainLooper()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void sameVersionOrBadJsonShowsNothing() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		// A served version that is not newer than the installed one must show no dialog.
		serveVersion("1.0");
		check(handler);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// An HTML body in place of JSON must also show no dialog.
		serve("openface/version.json", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
		check(handler);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UpdateInfo info = new UpdateInfo();
		// values().length is one past the last ordinal, the smallest out-of-range value.
		info.setUpdateMode(UpdateMode.values().length);
		assertEquals(UpdateMode.UNKNOWN, info.getUpdateMode());
	}

	@Test
	public void apkUpdateStartsTheInstaller() throws Exception {
		serve("openface/openface.apk", APK);
		// Matching signatures let the downloaded APK through to the installer.
		signatures("c0ffee", "c0ffee");
		try {
			update(info(APK_URL, true, UpdateMode.FORCE_UPDATE));
		} catch (IllegalStateException expected) {
			// the recorded installer intent
		}
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("openface", shadowOf(dialog).getTitle());
		// APK is 9 bytes, so a max of 9 shows that the Content-Length reached the progress dialog.
		assertEquals(APK.length, dialog.getMax());
		File apk = new File(PathMgr.apExterStoApkPath(activity));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		Intent intent = started.get(0);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// This path sends no callback event; the installer launch is the outcome.
		assertTrue(events.isEmpty());
	}

	@Test
	public void apkUpdateFailsOnForeignApkOrMissingFile() throws Exception {
		serve("openface/openface.apk", APK);
		// A differing archive signature must delete the downloaded file and skip the installer.
		signatures("c0ffee", "bad0");
		update(info(APK_URL, true, UpdateMode.FORCE_UPDATE));
		assertFalse(new File(PathMgr.apExterStoApkPath(activity)).exists());
		assertTrue(started.isEmpty());

		// The server answers this URL with 404, so the download itself fails; both cases report
		// fail.
		update(info("http://www.cardgame.example/openface/none.apk", true, UpdateMode.FORCE_UPDATE));
		assertFalse(new File(PathMgr.apExterStoApkPath(activity)).exists());
		assertEquals("[fail, fail]", events.toString());
	}

	@Test
	public void backKeyCancelsTheDownload() throws Exception {
		serve("openface/openface.apk", APK);
		// Back is pressed inside the action, before the main looper is idled, so the cancel flag
		// is set before the posted result runs. Cancel wins even if all 9 bytes were already read.
		runAndWait(new Runnable() {
			@Override
			public void run() {
				updateMgr().update(info(APK_URL, true, UpdateMode.FORCE_UPDATE));
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog.isShowing());
				dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		assertEquals("[cancel]", events.toString());
		// The cancelled download's file is gone.
		assertFalse(new File(PathMgr.apExterStoApkPath(activity)).exists());
		assertTrue(started.isEmpty());
	}

	@Test
	public void webAssetUpdateUnzipsThePage() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		// A directory entry plus a nested file check that folders come both from directory entries
		// and from file paths.
		out.putNextEntry(new ZipEntry("www/"));
		out.putNextEntry(new ZipEntry("www/index.html"));
		out.write("<h1>new</h1>".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("www/img/card.txt"));
		out.write("ace".getBytes(StandardCharsets.UTF_8));
		out.close();
		serve("openface/ass.zip", zip.toByteArray());

		update(info("http://www.cardgame.example/openface/ass.zip", false, UpdateMode.SILENT_UPDATE));
		// A SILENT_UPDATE of web assets shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("[complete]", events.toString());
		String root = PathMgr.apExterStoPath(activity);
		// mainUrl points at the unzipped index.html under the storage root.
		assertEquals("file://" + root + "www/index.html", PathMgr.mainUrl(activity));
		assertEquals("<h1>new</h1>", new String(Files.readAllBytes(new File(root, "www/index.html").toPath()),
				StandardCharsets.UTF_8));
		assertEquals("ace", new String(Files.readAllBytes(new File(root, "www/img/card.txt").toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void webAssetThatIsNoZipFails() throws Exception {
		// Bytes that are not a zip make the unzip fail, so the update reports fail and leaves no
		// page behind.
		serve("openface/ass.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
		update(info("http://www.cardgame.example/openface/ass.zip", false, UpdateMode.SILENT_UPDATE));
		assertEquals("[fail]", events.toString());
		assertFalse(new File(PathMgr.apExterStoPath(activity), "www/index.html").exists());
	}
}
