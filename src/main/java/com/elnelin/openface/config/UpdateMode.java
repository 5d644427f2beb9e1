package com.elnelin.openface.config;

/**
 * 更新模式 存在三种,1.用户选择,即用户选择是否更新 2.强制更新,因版本问题,不更新可能无法使用软件等问题 3.静默更新,不需要用户操作,不管云端是否提前放置下载更新文件
 * 
 */
public enum UpdateMode {

	/**
	 * 未知,适用于out of range的情况
	 */
	UNKNOWN,
	/**
	 * 无需更新,保留接口
	 */
	NO_NEED,
	/**
	 * 由client判单是否需要更新
	 */
	USER_SELECT,
	/**
	 * 强制更新
	 */
	FORCE_UPDATE,
	/**
	 * 静默更新
	 */
	SILENT_UPDATE;
}
