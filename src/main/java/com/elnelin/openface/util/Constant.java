/*
 * Holds shared string keys and distinct integer message codes, so code reading a message can
 * compare them by value.
 */
package com.elnelin.openface.util;

public class Constant {

    public static final String sharedVersion = "update_info";
    public static final String ass_version = "ass_version";

    public static final int MSG_START_LOAD = 0;
    public static final int MSG_THREAD = 1;
    public static final int MSG_FIRST_LOAD = 2;
    public static final int MSG_SETCONTENT = 4;
    public static final int MSG_DOWNLOAD = 5;
}
