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

    public static ApiRequest fetchFeedbackList(Context context, int i, int j, long l, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig;
        feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/list", l);
            }
            return null;
        } else {
            String appid = null;
            // The request fields travel encrypted in the "post" parameter
            try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("reqnum", String.valueOf(j));
			    jsonobject.put("startindex", String.valueOf(i));
			    jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
			    appid = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            RequestParams i2 = new RequestParams();
            i2.put("appid", feedbackconfig.getAppId());
            i2.put("platform", DeviceInfo.getPlatform());
            i2.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(appid))
            	i2.put("post",appid);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/list", i2, requestcallback, l);
        }
    }

    public static ApiRequest fetchMyFeedbackList(Context context, int i, int j, long l, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig;
        feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/list/my", l);
            }
            return null;
        } else {
        	String appid = null;
            try {
                JSONObject jsonobject = new JSONObject();
    			jsonobject.put("reqnum", String.valueOf(j));
    			jsonobject.put("startindex", String.valueOf(i));
    			jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
    			appid = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            RequestParams i2 = new RequestParams();
            i2.put("appid", feedbackconfig.getAppId());
            i2.put("platform", DeviceInfo.getPlatform());
            i2.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(appid))
            	i2.put("post",appid);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/list/my", i2, requestcallback, l);
        }
    }

    public static ApiRequest submitFeedback(Context context, long l, String s, String s1, String s2, String s3, String s4, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/add", l);
            }
            return null;
        } else {
            String appid = null;
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
				jsonobject.put("feedback", s == null ? "" : s);
				jsonobject.put("ver", DeviceInfo.getAppVersion(context));
				jsonobject.put("brand", DeviceInfo.getBrand());
				jsonobject.put("model", DeviceInfo.getModel());
				jsonobject.put("operator", DeviceInfo.getOperator(context));
				jsonobject.put("network", DeviceInfo.getNetwork(context));
				jsonobject.put("network_type", DeviceInfo.getNetworkType(context));
				jsonobject.put("sys", DeviceInfo.getSystemVersion());
				jsonobject.put("contact", s1 == null ? "" : s1);
				jsonobject.put("memo", s2 == null ? "" : s2);
				jsonobject.put("gps", DeviceInfo.getGps(context));
				jsonobject.put("gps_area", DeviceInfo.getGpsArea(context));
				jsonobject.put("img_ids", s3 == null ? "" : s3);
				jsonobject.put("from", s4 == null ? "" : s4);
				appid = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            RequestParams i2 = new RequestParams();
            i2.put("appid", feedbackconfig.getAppId());
            i2.put("platform", DeviceInfo.getPlatform());
            i2.put("sdk_version", DeviceInfo.getSdkVersion());
            if (!TextUtils.isEmpty(appid))
            	i2.put("post",appid);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/add", i2, requestcallback, l);
        }
    }

    public static ApiRequest uploadImage(Context context, String s, long l, RequestCallback requestcallback)
    {
        FeedbackConfig feedbackconfig = FeedbackConfig.getInstance();
        if (!feedbackconfig.isEnabled())
        {
            if (requestcallback != null)
            {
                requestcallback.onFailure(null, "https://feedback.example/feedback/uploadImage", l);
            }
            return null;
        } else {
        	String appid = null;
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("mobileid", DeviceInfo.getMobileId(context));
				appid = ContextUtils.encrypt(jsonobject.toString(), feedbackconfig.getSecretKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
            RequestParams i2 = new RequestParams();
            i2.put("appid", feedbackconfig.getAppId());
            i2.put("platform", DeviceInfo.getPlatform());
            i2.put("sdk_version", DeviceInfo.getSdkVersion());
            i2.putFile("big", new File(s));
            if (!TextUtils.isEmpty(appid))
            	i2.put("post",appid);
            return NetworkSetup.getInstance().sendRequest("https://feedback.example/feedback/uploadImage", i2, requestcallback, l);
        }
    }
}
