package com.selronia.collect

import android.os.Handler

/**
 * Holds at most one event that could not be sent, plus how many more attempts it may get.
 */
internal object EventCache {
    private var retryCount: Int = 0
    /**
     * Not null, so a first cacheEvent(null) still takes the replacing branch and sets the count to
     * 0.
     */
    private var cachedEvent: CacheEvent? = CacheEvent(null, "")
    /**
     * The no-argument Handler binds to the creating thread's Looper, so first use must happen on a
     * thread that has one.
     */
    private val handler = Handler()

    fun getRetryCount(): Int = retryCount

    fun getCachedEvent(): CacheEvent? = cachedEvent

    fun cacheEvent(event: CacheEvent?) {
        // An unchanged event or one without a time leaves the cache as it is;
        // a new event with an id gets three retries
        if (cachedEvent == event || (event != null && event.time.isEmpty())) {

        } else {
            cachedEvent = event
            retryCount = if (event?.eventId?.isNotEmpty() == true) 3 else 0
            // Drops attempts still pending for the replaced event.
            handler.removeCallbacksAndMessages(null)
        }

        // Upload the cached event again after five seconds
        if (retryCount > 0) {
            cachedEvent?.eventId?.let {
                handler.postDelayed({
                    // Time is read when the callback runs, not when it was posted.
                    LoginEventUploader.uploadLoginEvent(it, cachedEvent?.time ?: "")
                }, 5000)
            }
        }
    }

    /**
     * Returns the count left after decrementing, never below 0.
     */
    fun consumeRetry(): Int {
        return if (retryCount > 0) {
            retryCount--
            retryCount
        } else {
            0
        }
    }

}
