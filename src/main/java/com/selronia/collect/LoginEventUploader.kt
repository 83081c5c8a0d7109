/*
 * Posts a login event with device and account details to the member service, but only while the
 * user is logged in. When offline, the event is stored in EventCache; when online, one cached
 * retry is used up before the request is sent. On success the returned user id is saved and the
 * cache is cleared. Error code "1004" clears the cache and logs the user out. Any other error
 * caches the event again, so EventCache can schedule a delayed retry.
 */
package com.selronia.collect

import com.hj.util.NetworkUtils
import com.hj.util.StringUtils
import com.selronia.R
import com.selronia.common.config.ApiUrls
import com.selronia.common.device.GsonUtil
import com.selronia.common.device.UserStore
import com.selronia.common.device.net.HttpHelper
import com.selronia.login.LoginStateNotifier
import com.lzy.okgo.callback.StringCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

internal object LoginEventUploader {

    @JvmOverloads fun uploadLoginEvent(
            loginEventId: String,
            time: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA) .format(Date())
    ) {

        if (!UserStore.isLoggedIn()) return

        if (!NetworkUtils.isConnected()) {
            // Offline: keep the event so it can be sent later
            if (time.isNotEmpty()) {
                EventCache.cacheEvent(CacheEvent(loginEventId, time))
            }
            return
        } else {
            // Suppose a first failure grants three retries: the retries then send count 2, 1 and 0
            // in the header. If the retry sent with count 0 fails, the equal event is re-cached
            // but no further retry is scheduled.
            EventCache.consumeRetry()
        }

        val params = HashMap<String, String>()
        params["idfa"] = ""
        params["imei"] = HttpHelper.getDeviceId()
        params["innerPackage"] = "com.selronia"
        params["innerVersion"] = 20201.toString()
        params["loginEventId"] = loginEventId
        params["outerVersion"] = "2.2.1"
        params["phone"] = UserStore.getAccountPhone()
        params["projectMark"] = StringUtils.getString(R.string.tongji_project_name)
        HttpHelper.postRequest(ApiUrls.memberUrl("/user/collectLoginInfo"))
                .upJson(GsonUtil.getGson().toJson(params))
                .headers("from-cache", "time=$time;count=${EventCache.getRetryCount()}")
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String) {
                        // A reply that is not a JSON string map, or fails to parse, leaves body
                        // null, so setUserId receives null.
                        val body: Map<String, String>? = try {
                            GsonUtil.getGson().fromJson(s, StringMapTypeToken().type)
                        } catch (e: Exception) {
                            null
                        }
                        UserStore.setUserId(body?.get("userId"))
                        // Passing null clears the cached event, resets retries to zero and cancels
                        // pending retries, unless the cache already holds null.
                        EventCache.cacheEvent(null)
                    }

                    override fun onError(e: Exception?, code: String?, message: String?) {
                        if ("1004" == code) {
                            EventCache.cacheEvent(null)
                            UserStore.logout()
                            LoginStateNotifier.getInstance().notifyLogout()
                        } else {
                            EventCache.cacheEvent(CacheEvent(loginEventId, time))
                        }
                    }
                })
    }
}
