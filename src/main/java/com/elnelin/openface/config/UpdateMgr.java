/*
 * Checks a remote JSON descriptor for a newer app version, then downloads and applies either an
 * APK or a zipped resource package. checkUpdateInfo runs the check on a worker thread and, when
 * the remote apk_version is higher, shows a non-cancelable dialog through the caller's Handler;
 * confirming sends MSG_DOWNLOAD carrying an UpdateInfo, declining kills the process. update starts
 * a download whose listener unzips archives or verifies and installs APKs, reporting through the
 * registered callback or a per-mode default. shared is only set by checkUpdateInfo, so the
 * post-download preference writes need that call first on the same instance.
 */
package com.elnelin.openface.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elnelin.openface.R;
import com.elnelin.openface.util.Constant;
import com.elnelin.openface.util.PathMgr;
import com.elnelin.openface.util.StroageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新功能 1 检查更新并提示用户是否进行更新或静默更新
 * 
 */
public class UpdateMgr {

	private Context mContext;
	private UpdateInfo mInfo;
	private String curVersion;
	private String apkV;
	/**
	 * Opened in checkUpdateInfo and null until then, which is why the download listener checks it
	 * before writing the stored asset version.
	 */
	private SharedPreferences shared;
	/**
	 * Handler supplied to checkUpdateInfo; its thread creates and shows the dialog and receives
	 * the MSG_DOWNLOAD message.
	 */
	private Handler handler;
	public void setUpdateEventCallback(UpdateEventCallback mUpdateCallback) {
		this.mUpdateCallback = mUpdateCallback;
	}

	private UpdateEventCallback mUpdateCallback;

	/**
	 * Returns a fresh instance on every call, so callbacks and preferences set on one instance are
	 * not seen by another.
	 */
	public static UpdateMgr getInstance(Context context) {
		return new UpdateMgr(context);
	}

	/**
	 * A non-null callback replaces any earlier one, while null keeps it; the method returns at
	 * once and all network work happens on the new thread.
	 */
	public void checkUpdateInfo(UpdateEventCallback callback,Handler handler) {
		this.handler=handler;
		shared = mContext.getSharedPreferences(Constant.sharedVersion,
				Context.MODE_PRIVATE);
		if (callback != null) {
			setUpdateEventCallback(callback); 
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					Log.d("zsl","start to open url");
					URL url = new URL(PathMgr.remoteUrl());
					URLConnection conn = url.openConnection();
					Log.d("zsl","start to getInputstream");
					// The connection is made lazily by getInputStream, so this 5000 ms connect
					// timeout applies because it is set before that call.
					conn.setConnectTimeout(5*1000);
					InputStream is = conn.getInputStream();
					Log.d("zsl","getInputstreamOver");
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					Log.d("zsl","start to get version");
					JSONObject obj;
					try {
						// Only the first line of the body is parsed, so the descriptor must be a
						// single-line JSON object; the reader is closed even if parsing fails.
						obj = new JSONObject(br.readLine());
					} finally {
						br.close();
					}
					shared.getString(Constant.ass_version, null);
					if (obj != null) {
						apkV = mContext.getPackageManager().getPackageInfo(
								mContext.getPackageName(), 0).versionName;
						// Any newer apk_version is treated as mandatory, always marked as an APK
						// with FORCE_UPDATE; a missing key gives an empty string, which
						// compVersion reads as 0 and so never triggers an update.
						if (compVersion(apkV, obj.optString("apk_version"))) {
							UpdateInfo info = new UpdateInfo();
							info.setDownloadUrl(obj.optString("apk_url"));
								info.setApk(true);
								info.setUpdateMode(UpdateMode.FORCE_UPDATE
										.ordinal());
							Message msg=new Message();
							msg.what=Constant.MSG_DOWNLOAD;
							msg.obj=info;
								// The builder is prepared on this worker thread, but creating and
								// showing the dialog is posted to the Handler's thread.
								AlertDialog.Builder build = new AlertDialog.Builder(mContext);
								build.setMessage("需下载新版本才能使用，确认下载？")
										.setTitle("提示")
										.setPositiveButton("确定",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														handler.sendMessage(msg);
													}
											})
										.setNegativeButton("取消",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														dialog.dismiss();
                                                        // Declining ends the app, and setCancelable(false)
                                                        // below keeps back or outside taps from skipping
                                                        // this choice.
                                                        exitApp();
													}
												});
								handler.post(new Runnable() {
									@Override
									public void run() {
										AlertDialog alertDialog=build.create();
										alertDialog.setCancelable(false);
										alertDialog.show();
									}
								});
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	
	
	
	/**
	 * 比较版本号 ，oldVersion 是否需要更新(逐段比较各段开头的数字)
	 * @param oldVersion
	 * @param newVer
	 * @return
	 */
	private boolean compVersion(String oldVersion,String newVer){
		if (oldVersion==null||newVer==null) {
			return true;
		}
		String[] olds=oldVersion.split("\\.");
		String[] news=newVer.split("\\.");
		for (int i = 0; i < Math.max(olds.length, news.length); i++) {
			// The regex keeps only the leading digits, so "5beta" becomes "5" and "rc1" becomes an
			// empty string.
			String o=i<olds.length?olds[i].replaceFirst("^(\\d*).*$", "$1"):"";
			String n=i<news.length?news[i].replaceFirst("^(\\d*).*$", "$1"):"";
			int oldVer=o.isEmpty()?0:Integer.parseInt(o);
			int newV=n.isEmpty()?0:Integer.parseInt(n);
			if (oldVer!=newV) {
				return oldVer<newV;
			}
		}
		return false;
	}
	
	public void update(UpdateInfo info) {
		if (info != null) {
			mInfo = info;
			startDownload(mInfo);
		}
	}

	private UpdateMgr(Context context) {
		mContext = context;
	}

	private void startDownload(final UpdateInfo info) {
		final DownloadMgr download = new DownloadMgr(mContext, mContext.getString(R.string.app_name), null);
		download.setShowProgress(!UpdateMode.SILENT_UPDATE.equals(info.getUpdateMode()));
		download.setListener(new DownloadMgr.DownloadListener() {

			@Override
			public void onDownloadError() {
				getUpdateCallback(info.getUpdateMode()).onUpdateFailEvent();
			}

			@Override
			public void onDownloadComplete() {
				// Non-APK downloads are zip packages extracted into the app's external storage
				// directory; the stored asset version is written only after a successful unzip.
				if (!info.isApk()) {
					try {
						StroageUtil.upZipFile(PathMgr.apExterStoFilePath(mContext), PathMgr.apExterStoPath(mContext));
						if (shared != null) {
							shared.edit().putString(Constant.ass_version, curVersion)
									.commit();
						}
						getUpdateCallback(info.getUpdateMode()).onUpdateCompleteEvent();
					} catch (ZipException e) {
						e.printStackTrace();
						getUpdateCallback(info.getUpdateMode()).onUpdateFailEvent();
					} catch (IOException e) {
						e.printStackTrace();
						getUpdateCallback(info.getUpdateMode()).onUpdateFailEvent();
					}
				} else {
					// For an APK the stored asset version is cleared, and an existing file is
					// installed only if hasAppSignature accepts it; a rejected file is deleted and
					// reported as a failure.
					if (shared != null) {
						shared.edit().putString(Constant.ass_version, null).commit();
					}
					File apk = new File(PathMgr.apExterStoApkPath(mContext));
					if (!apk.exists() || hasAppSignature(apk)) {
						installApk();
					} else {
						apk.delete();
						getUpdateCallback(info.getUpdateMode()).onUpdateFailEvent();
					}
				}
			}

			@Override
			public void onDownloadCancel() {
				getUpdateCallback(info.getUpdateMode()).onUpdateCancelEvent();
			}
		});
		boolean result = download.submitTask(info.getDownloadUrl(), info.isApk() ? PathMgr.apExterStoApkPath(mContext)
				: PathMgr.apExterStoFilePath(mContext));
		if (!result) {
			getUpdateCallback(info.getUpdateMode()).onUpdateFailEvent();
		}
	}

	/**
	 * 如果更新的event无法回调，则提供默认回调
	 * 
	 * @param mode
	 * @return
	 */
	private UpdateEventCallback getUpdateCallback(UpdateMode mode) {
		// A registered callback always wins; otherwise a new default instance is built for the
		// mode on each call.
		UpdateEventCallback mUpdateCallback=null;
		if (this.mUpdateCallback != null)
			mUpdateCallback = this.mUpdateCallback;
		else {
			switch (mode) {
			case USER_SELECT:
				mUpdateCallback = new onAdviceUpdateEvent();
				break;
			case FORCE_UPDATE:
				mUpdateCallback = new onForceUpdateEvent();
				break;
			case SILENT_UPDATE:
				mUpdateCallback = new onSilentUpdateEvent();
				break;
			}
		}
		return mUpdateCallback;
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean hasAppSignature(File apk) {
		PackageManager pm = mContext.getPackageManager();
		// Parses the downloaded file without installing it; a missing signature list or a
		// different package name rejects it before the installed package is consulted.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, each compared by
			// Signature.equals.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk() {
		File file = new File(PathMgr.apExterStoApkPath(mContext));
		if (file.exists()) {
			Intent intent = new Intent();
			// NEW_TASK lets the installer start from a non-Activity context; the process is killed
			// right after the file is handed to the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			exitApp();
		}
	}
	
	private void exitApp(){
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public interface UpdateEventCallback {

		void onUpdateFailEvent();

		void onUpdateCompleteEvent();

		void onUpdateCancelEvent();
	}

	public class onSilentUpdateEvent implements UpdateEventCallback {

		@Override
		public void onUpdateFailEvent() {

		}

		@Override
		public void onUpdateCompleteEvent() {

		}

		@Override
		public void onUpdateCancelEvent() {

		}
	}

	public class onForceUpdateEvent implements UpdateEventCallback {

		@Override
		public void onUpdateFailEvent() {
			Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT)
			.show();
			// Exit waits 2000 ms on a separate thread so the failure toast can be seen before the
			// process ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					exitApp();
				}
			}).start();
		}

		@Override
		public void onUpdateCompleteEvent() {
			
		}

		@Override
		public void onUpdateCancelEvent() {
			exitApp();
		}
	}

	/**
	 * Advisory updates only tell the user about failures; completion and cancel are ignored.
	 */
	public class onAdviceUpdateEvent implements UpdateEventCallback {

		@Override
		public void onUpdateFailEvent() {
			Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onUpdateCompleteEvent() {

		}

		@Override
		public void onUpdateCancelEvent() {
			
		}

	}
}
