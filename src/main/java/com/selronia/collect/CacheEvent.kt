/*
 * Pairs an optional event id with a time; instances are equal only when both fields match, so
 * EventCache can treat a re-cached identical event as unchanged.
 */
package com.selronia.collect

class CacheEvent(val eventId: String?, val time: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CacheEvent

        if (eventId != other.eventId) return false
        if (this.time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventId?.hashCode() ?: 0
        result = 31 * result + time.hashCode()
        return result
    }
}
