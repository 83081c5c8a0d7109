/*
 * Holds one update-server answer and travels between components as a Serializable intent extra,
 * which is how UpdateDialogImpl receives it. Fields are public and are not validated here.
 * update_level selects between no update, a normal update and a forced update. isUpdateForce
 * separately checks whether the installed version code appears in the need_update list.
 */
package com.nortarel.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.nortarel.upgrade.util.AppUtils;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    /**
     * 无更新
     */
    public static final int UPDATE_LEVEL_NO             = 0;
    /**
     * 普通更新，可能会弹出弹框，可以不更新
     */
    public static final int UPDATE_LEVEL_NORMAL         = 1;
    /**
     * 强制更新,无论如何都会弹框，不更新就不能使用
     */
    public static final int UPDATE_LEVEL_FORCE          = 2;

    public static final String MESSAGE_LATEST_VERSION   = "the software is the latest version";
    public static final String UPDATE_TYPE_ERROR        = "error";
    public static final String UPDATE_TYPE_UPDATE       = "update";
    public static final String UPDATE_TYPE_AREA_UPDATE  = "area-update";

    /**
     * Set explicitly, so Java serialization does not derive an id from the class structure;
     * changing it makes already-serialized instances unreadable.
     */
    private static final long serialVersionUID = 123456L;

    public String updatetype;
    public String appkey;
    public String channel;
    public String downurl;
    public String packname;
    public String filename;
    public String filesize;
    public String md5;
    public String version;
    public String user_version;
    public String updatelog;
    public String need_update;
    public String message;

    /**
     * Holds one of the UPDATE_LEVEL_* constants. UPDATE_LEVEL_FORCE hides the dialog's cancel
     * button and keeps the dialog open after confirm.
     */
    public int update_level;

    public int daysAfter;

    public boolean isAutoUpdate = false;

    /**
     * need_update is a comma-separated list of version codes. With "12,15", an installed version
     * code of 15 returns true and 13 returns false. An empty or null list gives false. Each entry
     * is parsed with Integer.valueOf, so spaces or non-digits, as in "12, 15", throw
     * NumberFormatException.
     */
    public boolean isUpdateForce(Context context) {
        if (TextUtils.isEmpty(need_update) ) {
            return false;
        }
        String[] list = need_update.split(",");
        if ( list == null || list.length == 0 ) {
            return false;
        }
        int mVersion = AppUtils.getVersionCode(context);
        for (String s : list) {
            if ( mVersion == Integer.valueOf(s) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "UpdateInfo{" +
                "updatetype='" + updatetype + '\'' +
                ", appkey='" + appkey + '\'' +
                ", channel='" + channel + '\'' +
                ", downurl='" + downurl + '\'' +
                ", packname='" + packname + '\'' +
                ", filename='" + filename + '\'' +
                ", filesize='" + filesize + '\'' +
                ", md5='" + md5 + '\'' +
                ", version='" + version + '\'' +
                ", user_version='" + user_version + '\'' +
                ", updatelog='" + updatelog + '\'' +
                ", need_update='" + need_update + '\'' +
                ", message='" + message + '\'' +
                ", daysAfter=" + daysAfter +
                ", isAutoUpdate=" + isAutoUpdate +
                ", update_level=" + update_level +
                '}';
    }
}
