/*
 * Stand-in for OkGo's cache mode (com.lzy.okgo.cache.CacheMode, an outside library no registry serves).
 * Only the mode the app sets exists: responses are never cached.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
