package com.welvalor.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feedback list: {"code":200,"data":{"next":30,"list":[record...]}}. "next" is the
 * start index of the following page, 0 when this page is the last one.
 */
public class FeedbackPageResult {

    private int code;
    private int nextOffset;
    private final List<FeedbackRecord> items = new ArrayList<FeedbackRecord>();

    /** Null when the text is not a JSON object. */
    public static FeedbackPageResult parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            FeedbackPageResult result = new FeedbackPageResult();
            result.code = object.optInt("code", -1);
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                result.nextOffset = data.optInt("next", 0);
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    result.items.add(FeedbackRecord.fromJson(list.getJSONObject(i)));
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public List<FeedbackRecord> getItems() {
        return items;
    }
}
