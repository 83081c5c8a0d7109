package com.welvalor.sdk.model;

import org.json.JSONObject;

/**
 * The feedback server's answer to an add or an image upload:
 * {"code":200,"message":"...","data":{"id":"..."}}. Code 200 is success.
 */
public class FeedbackResponse {

    private int code;
    private String message;
    private String id;

    /** Null when the text is not a JSON object. */
    public static FeedbackResponse parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            FeedbackResponse response = new FeedbackResponse();
            response.code = object.optInt("code", -1);
            response.message = object.optString("message", null);
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                response.id = data.optString("id", null);
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
