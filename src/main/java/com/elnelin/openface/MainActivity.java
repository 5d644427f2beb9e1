/*
 * Shows the game page in a full-screen WebView and starts an update check. The page comes from the
 * unzipped www folder under external storage when its index.html exists, otherwise from the
 * bundled local URL. The check reports back through a main-looper handler, which hands the
 * UpdateInfo to UpdateMgr.update when it is asked to download.
 */
package com.elnelin.openface;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.elnelin.openface.config.UpdateInfo;
import com.elnelin.openface.config.UpdateMgr;
import com.elnelin.openface.util.Constant;
import com.elnelin.openface.util.PathMgr;

import java.io.File;

/**
 * 启动界面: WebView显示游戏页面(有更新解压的www时用它,否则用assets中的),并检查更新
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		String path = PathMgr.apExterStoPath(this);
		// A null storage path means no unzipped copy can exist, so the bundled page is loaded.
		boolean updated = path != null && new File(path + PathMgr.assRoot + "/index.html").exists();
		webView.loadUrl(updated ? PathMgr.mainUrl(this) : PathMgr.mainLocalUrl());
		setContentView(webView);

		final UpdateMgr updateMgr = UpdateMgr.getInstance(this);
		updateMgr.checkUpdateInfo(null, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constant.MSG_DOWNLOAD) {
					updateMgr.update((UpdateInfo) msg.obj);
				}
			}
		});
	}
}
