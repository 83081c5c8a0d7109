/*
 * Builds one feedback entry from a JSON object of a page's list. It keeps the user's text and
 * publish time, the reply's name, time and text, and two URL lists. fromJson is package-private
 * and is called by FeedbackPageResult.parse for each list element. Missing string fields become
 * null, while missing arrays become empty lists, so a parsed record's list getters never return
 * null.
 */
package com.welvalor.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One feedback entry with its optional reply and picture URLs (thumbnails for the list, full
 * pictures for the viewer).
 */
public class FeedbackRecord {

    private String userName;
    private String publishTime;
    private String content;
    private String replyName;
    private String replyTime;
    private String replyContent;
    private ArrayList<String> thumbnailList;
    private ArrayList<String> pictureList;

    static FeedbackRecord fromJson(JSONObject object) {
        FeedbackRecord record = new FeedbackRecord();
        // The null fallback makes an absent key read as null rather than as empty text.
        record.userName = object.optString("user_name", null);
        record.publishTime = object.optString("publish_time", null);
        record.content = object.optString("content", null);
        record.replyName = object.optString("reply_name", null);
        record.replyTime = object.optString("reply_time", null);
        record.replyContent = object.optString("reply_content", null);
        record.thumbnailList = strings(object.optJSONArray("thumbnails"));
        record.pictureList = strings(object.optJSONArray("pictures"));
        return record;
    }

    /**
     * Each element is taken in order through optString, so a numeric element becomes its text.
     */
    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        // A null array, as optJSONArray gives for an absent or non-array key, ends the loop at
        // once and yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getUserName() {
        return userName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public ArrayList<String> getThumbnailList() {
        return thumbnailList;
    }

    public ArrayList<String> getPictureList() {
        return pictureList;
    }
}
