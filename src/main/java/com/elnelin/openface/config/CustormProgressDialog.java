/*
 * A progress dialog that swallows the search key and, on back, notifies an optional listener
 * before the default key handling still runs.
 */
package com.elnelin.openface.config;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * 继承ProgressDialog类,实现了几个需要自定义的按键监听接口
 */
public class CustormProgressDialog extends ProgressDialog {

	public CustormProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustormProgressDialog(Context context) {
		super(context);
	}

	/**
	 * 设置回调函数接口
	 * 
	 * @param l
	 *            回调函数
	 */
	public void setDownloadDialogListener(IDownloadDialogListener l) {
		mListener = l;
	}

	/**
	 * 监听按键的进度条
	 * 
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the search key is marked handled here; back still falls through to the parent's
		// default handling after the listener is called.
		boolean isHandler = false;

		// 屏蔽搜索键
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			isHandler = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != mListener) {
				mListener.onKeyBack();
			}
		}

		if (!isHandler) {
			isHandler = super.onKeyDown(keyCode, event);
		}

		return isHandler;
	}

	/**
	 * Null until setDownloadDialogListener is called; while null, back is handled without any
	 * notification.
	 */
	private IDownloadDialogListener mListener;

	/**
	 * 该回调接口是为了监听下载框的一些点击操作
	 */
	public interface IDownloadDialogListener {

		void onKeyBack();
	}
}
