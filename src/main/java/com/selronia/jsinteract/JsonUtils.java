/*
 * Helpers for the JavaScript bridge. One reads a typed value out of a JSON string; the other wraps
 * a result in a success response serialized with Gson.
 */
package com.selronia.jsinteract;

import android.text.TextUtils;

import com.selronia.common.device.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The class of defaultValue picks the reader, and the opt call coerces the value. For example,
     * {"n":"7"} with key "n" and default 0 gives 7. Empty input, bad JSON, a missing or null key,
     * or a default of any other type (null included) returns defaultValue.
     */
    public static Object optJsonValue(String source, String key, Object defaultValue){
        if(!TextUtils.isEmpty(source) && !TextUtils.isEmpty(key)){
            try{
                JSONObject jo = new JSONObject(source);
                if(jo != null && !jo.isNull(key)){
                    if(defaultValue instanceof String){
                        return jo.optString(key, (String) defaultValue);
                    }else if(defaultValue instanceof Integer){
                        return jo.optInt(key, (int) defaultValue);
                    }else if(defaultValue instanceof Boolean){
                        return jo.optBoolean(key, (boolean) defaultValue);
                    }else if(defaultValue instanceof Long){
                        return jo.optLong(key, (long) defaultValue);
                    }else if(defaultValue instanceof Double){
                        return jo.optDouble(key, (double) defaultValue);
                    }
                }
            }catch(JSONException e){
                //no ops
            }
        }
        return defaultValue;
    }

    /**
     * The code is always "success"; a null result leaves the result field unset.
     */
    public static String buildSuccessResponse(Object result){
        NativeResponse response = new NativeResponse();
        response.setCode("success");
        if(result != null){
            response.setResult(result);
        }
        return GsonUtil.getGson().toJson(response);
    }
}
