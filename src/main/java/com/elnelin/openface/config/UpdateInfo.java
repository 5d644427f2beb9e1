/*
 * Holds one update's download URL, whether it is an APK, and its mode, stored as an ordinal of
 * UpdateMode.
 */
package com.elnelin.openface.config;

/**
 * 一次更新的信息: 下载地址,是否为apk,更新模式
 */
public class UpdateInfo {

	private String downloadUrl;
	private boolean apk;
	private int updateMode;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isApk() {
		return apk;
	}

	public void setApk(boolean apk) {
		this.apk = apk;
	}

	/**
	 * @return 更新模式,超出范围时为{@link UpdateMode#UNKNOWN}
	 */
	public UpdateMode getUpdateMode() {
		UpdateMode[] modes = UpdateMode.values();
		// Out-of-range ordinals, whether negative or equal to values().length, map to UNKNOWN
		// instead of throwing.
		return updateMode >= 0 && updateMode < modes.length ? modes[updateMode] : UpdateMode.UNKNOWN;
	}

	/**
	 * @param updateMode {@link UpdateMode}的ordinal
	 */
	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}
}
