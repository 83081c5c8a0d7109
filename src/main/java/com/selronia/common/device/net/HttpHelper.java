/*
 * Configures the shared OkGo client with common headers, timeouts and two hooks. The error
 * reporter sends failure details to Statistics.reportNetInfo. The response interceptor parses each
 * JSON body's respCode and routes it to the callback's success or error path. init must run before
 * requests are built, and getRequest and postRequest then rebuild the token, city and
 * productHidden headers, which can change after init. The city header comes from a static field
 * set through setCity.
 */
package com.selronia.common.device.net;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hj.util.AppUtils;
import com.hj.util.HashUtil;
import com.hj.util.PreferencesHelper;
import com.selronia.R;
import com.selronia.WYApp;
import com.selronia.common.device.DeviceInfo;
import com.selronia.common.device.UserStore;
import com.selronia.common.device.city.CityNameResolver;
import com.selronia.common.entity.ServerExceptionEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.ErrorReporter;
import com.lzy.okgo.callback.ResponseInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.statistic2345.log.Statistics;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Credentials;

import org.json.JSONObject;

public class HttpHelper {

  private static String city;

  public static GetRequest getRequest(String url) {
    // Rebuilding headers here picks up a token saved after init or cleared by logout.
    updateHeaders();
    return OkGo.get(url);
  }

  public static PostRequest postRequest(String url) {
    updateHeaders();
    return OkGo.post(url);
  }

  public static void cancelRequests(Object tag) {
    // A null tag is ignored instead of being passed to cancelTag.
    if (tag != null) {
      OkGo.getInstance().cancelTag(tag);
    }
  }

  public static void updateHeaders() {
    HttpHeaders headers = new HttpHeaders();
    headers.put("token", getToken());
    headers.put("city", getCity());
    headers.put("productHidden", getProductHidden());

    OkGo.getInstance().addCommonHeaders(headers);
  }

  public static void init(final Application app) {
    HttpHeaders headers = new HttpHeaders();
    headers.put("os", getOs());
    headers.put("packageName", getPackageName());
    headers.put("token", getToken());
    headers.put("userAgent", getUserAgent());
    headers.put("version", getVersion());
    headers.put("city", getCity());
    headers.put("terminalId", getTerminalId());
    headers.put("deviceNo", getDeviceNo());
    headers.put("channel", getChannel());
    headers.put("productHidden", getProductHidden());
    headers.put("Authorization", getAuthorization());

    OkGo.init(app);
    // Every request gets 60-second connect, read and write timeouts, no caching and one retry.
    OkGo.getInstance()
        .debug("OkGo", Level.INFO, false)
        .setConnectTimeout(60000L)
        .setReadTimeOut(60000L)
        .setWriteTimeOut(60000L)
        .setCacheMode(CacheMode.NO_CACHE)
        .setRetryCount(1)
        .addCommonHeaders(headers)
        .setErrorReporter(new ErrorReporter() {
          @Override public void report(String url, int requestType, Exception exception,
              String rawResult,
              long reqTime) {
            //上报异常
            try {
              // A null exception is not a ConnectException, so it still goes on to build a report.
              if (exception != null && exception instanceof ConnectException) {
                //connectException 不做统计
              } else {
                ServerExceptionEntity serverExceptionEntity = new ServerExceptionEntity();
                serverExceptionEntity.userId = "";
                serverExceptionEntity.pid = "";
                serverExceptionEntity.mobile = UserStore.getAccountPhone();
                serverExceptionEntity.responseTime = String.valueOf(reqTime);
                serverExceptionEntity.requestUrl = url;
                serverExceptionEntity.requestUrlFunction = simplifyUrl(url);
                serverExceptionEntity.errorType = String.valueOf(requestType);
                // Types 10 and 11 send "SimpleName:message" cut to 99 characters, so a
                // 150-character string keeps characters 0 to 98. Types 20 and 30 send the raw
                // result. Other types leave errorContent unset.
                if (requestType == 10 || requestType == 11) {
                  if (exception != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(exception.getClass().getSimpleName()).append(":").append(exception.getMessage());
                    String errorMsg = builder.toString();
                    if (errorMsg.length() > 99) {
                      errorMsg = errorMsg.substring(0, 99);
                    }
                    serverExceptionEntity.errorContent = errorMsg;
                  }
                } else if (requestType == 20) {
                  serverExceptionEntity.errorContent = rawResult;
                } else if (requestType == 30) {
                  serverExceptionEntity.errorContent = rawResult;
                }
                // Any exception while building or sending the report is caught and dropped, so
                // reporting cannot disturb the request's callback.
                Statistics.reportNetInfo(WYApp.getAppContext(), serverExceptionEntity);
              }
            } catch (Exception e) {
            }
          }
        })
        .setResponseInterceptor(new ResponseInterceptor() {
          @Override public <T> void intercept(AbsCallback<T> callback, T rawResult, String url,
              long reqTime) {
            try {
              // A non-String result fails this cast and lands in the catch with the
              // "networkLibrary_1000" error, the same as unparsable JSON.
              String body = (String) rawResult;
              JSONObject jsonObject = new JSONObject(body);
              if (jsonObject.has("respCode")) {
                String code = jsonObject.optString("respCode");
                // Only respCode "1000" reaches onSuccess; optString also turns a numeric 1000 into
                // "1000", so both forms match.
                if ("1000".equals(code)) {
                  callback.onSuccess(rawResult);
                } else {
                  String respMsg = jsonObject.optString("respMsg");
                  // respCode "1001" is also reported as type 30 with "1001" as the raw result, and
                  // it still goes on to onError with the server's code and respMsg.
                  if ("1001".equals(code) && OkGo.getInstance().getErrorReporter() != null) {
                    // reqTime is subtracted from System.nanoTime here, so a 2,500,000,000 ns
                    // difference is reported as 2500 ms.
                    long elapsedTime =
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - reqTime);
                    OkGo.getInstance()
                        .getErrorReporter()
                        .report(url, 30, null, "1001", elapsedTime);
                  }
                  callback.onError(null, code, respMsg);
                }
              } else {
                // Valid JSON without respCode is treated as a format error with no exception
                // attached.
                callback.onError(null, "networkLibrary_1000", "数据格式错误");
              }
            } catch (Exception e) {
              callback.onError(e, "networkLibrary_1000", "数据格式错误");
            }
          }
        });
  }

  public static String simplifyUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      url = "empty";
    } else if (url.contains("/")) {
      url = url.substring(url.lastIndexOf("/"), url.length());
    }
    return url;
  }

  public static String getOs() {
    return "android";
  }

  public static String getPackageName() {
    return AppUtils.getPackageName();
  }

  public static String getToken() {
    return UserStore.getUserToken();
  }

  public static String getUserAgent() {
    // Produces "Loan/<versionName>(os:android)-<uid>", where uid is the same Statistics id that
    // getUid returns.
    return "Loan/" + AppUtils.getVersionName() + "(os:android)-" + Statistics.getUId(WYApp.getAppContext());
  }

  public static String getVersion() {
    return AppUtils.getVersionName();
  }

  public static String getTerminalId() {
    return "hqwyandroid";
  }

  public static String getUid() {
    return Statistics.getUId(WYApp.getAppContext());
  }

  public static String getDeviceNo() {
    // The device number is the Statistics uid, not the hashed value from getDeviceId.
    return getUid();
  }

  public static String getDeviceId() {
    PreferencesHelper helper = PreferencesHelper.getInstance("device_sp");
    String uid = helper.getString("device_sp_uid");
    // The hash is computed once and cached under "device_sp_uid", and later calls return the
    // cached value. Without READ_PHONE_STATE or a TelephonyManager, the IMEI part is "" and only
    // the MAC address and Android ID feed the hash.
    if (TextUtils.isEmpty(uid)) {
      String imei = "";
      if (ActivityCompat.checkSelfPermission(WYApp.getAppContext(), Manifest.permission.READ_PHONE_STATE)
          == PackageManager.PERMISSION_GRANTED) {
        TelephonyManager tm =
            (TelephonyManager) WYApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
          imei = tm.getDeviceId();
        }
      }
      uid = HashUtil.hash(
          imei + DeviceInfo.getMacAddress(WYApp.getAppContext()) + DeviceInfo.getAndroidId(
              WYApp.getAppContext()));

      helper.put("device_sp_uid", uid);
    }
    return uid;
  }

  public static String getChannel() {
    return WYApp.getAppContext().getString(R.string.app_channel);
  }

  public static String getAuthorization() {
    // Builds a Basic scheme value with OkHttp's Credentials.basic; it is only set in init, not
    // refreshed per request.
    return Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
  }

  public static String getCity() {
    // The stored city goes through CityNameResolver each time the header is built, so before any
    // setCity call it resolves null.
    return CityNameResolver.resolve(city);
  }

  public static void setCity(String city) {
    // This only stores the value; the header changes on the next getRequest, postRequest or
    // updateHeaders call.
    HttpHelper.city = city;
  }

  public static String getProductHidden() {
    return UserStore.getProductHidden();
  }
}
