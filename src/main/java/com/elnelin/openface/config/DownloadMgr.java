/*
 * Downloads one URL to one file on a background thread, optionally behind a horizontal progress
 * dialog, and reports one of error, complete or cancel to the listener on the main thread. The
 * dialog's back key sets a shared volatile cancel flag, and the worker's read loop checks it
 * between chunks. A cancelled or failed download has its partial file deleted before the listener
 * runs. The listener is called without a null check, so it has to be set before submitTask.
 */
package com.elnelin.openface.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载管理: 在后台线程把url下载到文件,可显示进度框,结果在主线程回调{@link DownloadListener}
 */
public class DownloadMgr {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private boolean mShowProgress = true;
	private DownloadListener mListener;
	/**
	 * Written by the back-key callback on the main thread and read by the worker thread, hence
	 * volatile. It is never reset, so once it is set, later tasks from this instance also report
	 * cancel.
	 */
	private volatile boolean mCancelled;
	/**
	 * Bound to the main looper so the dialog and the listener are touched on the UI thread
	 * whatever thread does the download.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadMgr(Context context, String title, String message) {
		mContext = context;
		mTitle = title;
		mMessage = message;
	}

	public void setShowProgress(boolean showProgress) {
		mShowProgress = showProgress;
	}

	public void setListener(DownloadListener listener) {
		mListener = listener;
	}

	/**
	 * 开始下载url到path
	 * 
	 * @return 无法开始下载时为false
	 */
	public boolean submitTask(String url, String path) {
		if (url == null || url.length() == 0 || path == null || path.length() == 0) {
			return false;
		}
		final URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}
		final File file = new File(path);
		// The dialog is built and shown on the calling thread before the worker starts, so with
		// progress on, submitTask runs on the UI thread.
		final ProgressDialog dialog = mShowProgress ? showProgressDialog() : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(u, file, dialog);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Deleting before notifying means a listener never sees a partial file.
						if (mCancelled || !ok) {
							file.delete();
						}
						if (mCancelled) {
							mListener.onDownloadCancel();
						} else if (ok) {
							mListener.onDownloadComplete();
						} else {
							mListener.onDownloadError();
						}
					}
				});
			}
		}).start();
		return true;
	}

	private ProgressDialog showProgressDialog() {
		CustormProgressDialog dialog = new CustormProgressDialog(mContext);
		dialog.setTitle(mTitle);
		dialog.setMessage(mMessage);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setDownloadDialogListener(new CustormProgressDialog.IDownloadDialogListener() {
			@Override
			public void onKeyBack() {
				mCancelled = true;
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * @return 下载完成为true,出错为false,取消时停止读取
	 */
	private boolean download(URL url, File file, ProgressDialog dialog) {
		try {
			URLConnection conn = url.openConnection();
			// 5 * 1000 ms gives a 5 s connect timeout.
			conn.setConnectTimeout(5 * 1000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				if (dialog != null) {
					// The max is the Content-Length value. For example, a 9-byte file gives max 9,
					// and progress reaches 9 after a single read.
					dialog.setMax(conn.getContentLength());
				}
				byte[] buf = new byte[8192];
				int total = 0;
				// Stops on cancel or when read returns -1 at end of stream. A cancelled download
				// still returns true, so the caller's check of the cancel flag decides the
				// outcome.
				for (int n; !mCancelled && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					total += n;
					if (dialog != null) {
						dialog.setProgress(total);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public interface DownloadListener {

		void onDownloadError();

		void onDownloadComplete();

		void onDownloadCancel();
	}
}
