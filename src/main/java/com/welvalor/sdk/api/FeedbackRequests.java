/*
 * Builds and sends the feedback API calls: fetching the public and own feedback lists, submitting
 * feedback and uploading an image. Each method first checks the shared config; when it is
 * disabled, the method reports failure through the callback and returns null without any network
 * work. Otherwise the call-specific fields go into a JSON object, which is encrypted with the
 * config's secret key. That ciphertext is sent as the post parameter beside the plain appid,
 * platform and sdk_version fields, through the shared network setup.
 */
package com.welvalor.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.utils.ContextUtils;
import com.welvalor.sdk.volley.client.ApiRequest;
import com.welvalor.sdk.volley.request.NetworkSetup;
import com.welvalor.sdk.volley.request.RequestCallback;
import com.welvalor.sdk.volley.client.RequestParams;

import java.io.File;

import org.json.JSONObject;

public class FeedbackRequests
{

    /**
     * Offset is the start index and pageSize the item count, both sent as strings; for example
     * offset 20 with pageSize 10 sends startindex "20" and reqnum "10".
     */
    public static ApiRequest fetchFeedbackList(Context context, int offset, int pageSize, long requestCode, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig;
        feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                // Failure is reported synchronously, before returning, with null as the first
                // argument plus the endpoint and requestCode; the caller also gets null instead of
                // a request.
                requestcallback.onFailure(null, "https://feedback.example/feedback/list", requestCode);
            }
            return null;
        } else {
            String post = null;
            // The request fields travel encrypted in the "post" parameter
            try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("reqnum", String.valueOf(pageSize));
			    jsonobject.put("startindex", String.valueOf(offset));
			    jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
			    // If building or encrypting throws, the trace is printed and post stays null, so
			    // the request still goes out with only the plain fields.
			    post = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            RequestParams params = new RequestParams();
            params.put("appid", feedbackconfig.getAppId());
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            // A null or empty ciphertext is skipped rather than sent as an empty parameter.
            if (!TextUtils.isEmpty(post))
            	params.put("post",post);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/list", params, requestcallback, requestCode);
        }
    }

    /**
     * Same fields, encryption and disabled handling as fetchFeedbackList; only the endpoint
     * differs, both in the request and in the failure report.
     */
    public static ApiRequest fetchMyFeedbackList(Context context, int offset, int pageSize, long requestCode, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig;
        feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/list/my", requestCode);
            }
            return null;
        } else {
        	String post = null;
            try {
                JSONObject jsonobject = new JSONObject();
    			jsonobject.put("reqnum", String.valueOf(pageSize));
    			jsonobject.put("startindex", String.valueOf(offset));
    			jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
    			post = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            RequestParams params = new RequestParams();
            params.put("appid", feedbackconfig.getAppId());
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(post))
            	params.put("post",post);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/list/my", params, requestcallback, requestCode);
        }
    }

    /**
     * Sends the feedback text with contact, memo, image ids and a source tag, plus device details
     * such as app version, brand, model, operator, network and location. All of these go inside
     * the encrypted post.
     */
    public static ApiRequest submitFeedback(Context context, long requestCode, String content, String contact, String memo, String imageIds, String from, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/add", requestCode);
            }
            return null;
        } else {
            String post = null;
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
				// Null user strings become empty strings, so each user-supplied key is present in
				// the JSON.
				jsonobject.put("feedback", content == null ? "" : content);
				jsonobject.put("ver", DeviceInfo.getAppVersion(context));
				jsonobject.put("brand", DeviceInfo.getBrand());
				jsonobject.put("model", DeviceInfo.getModel());
				jsonobject.put("operator", DeviceInfo.getOperator(context));
				jsonobject.put("network", DeviceInfo.getNetwork(context));
				jsonobject.put("network_type", DeviceInfo.getNetworkType(context));
				jsonobject.put("sys", DeviceInfo.getSystemVersion());
				jsonobject.put("contact", contact == null ? "" : contact);
				jsonobject.put("memo", memo == null ? "" : memo);
				jsonobject.put("gps", DeviceInfo.getGps(context));
				jsonobject.put("gps_area", DeviceInfo.getGpsArea(context));
				// imageIds is sent as one string exactly as given, with no splitting or checking
				// here.
				jsonobject.put("img_ids", imageIds == null ? "" : imageIds);
				jsonobject.put("from", from == null ? "" : from);
				post = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            RequestParams params = new RequestParams();
            params.put("appid", feedbackconfig.getAppId());
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(post))
            	params.put("post",post);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/add", params, requestcallback, requestCode);
        }
    }

    /**
     * Uploads one local image as a file part named big, with only mobileid inside the encrypted
     * post. When the config is enabled, path must be non-null, because File rejects a null
     * pathname with NullPointerException.
     */
    public static ApiRequest uploadImage(Context context, String path, long requestCode, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/uploadImage", requestCode);
            }
            return null;
        } else {
        	String post = null;
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
				post = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
            RequestParams params = new RequestParams();
            params.put("appid", feedbackconfig.getAppId());
            params.put("platform", DeviceInfo.getPlatform());
            params.put("sdk_version", DeviceInfo.getSdkVersion());
            params.putFile("big", new File(path));
            if (!TextUtils.isEmpty(post))
            	params.put("post",post);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/uploadImage", params, requestcallback, requestCode);
        }
    }
}
