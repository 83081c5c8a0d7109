/*
 * Captures the HashMap<String, String> type so Gson can deserialize string maps.
 */
package com.selronia.collect

import com.google.gson.reflect.TypeToken
import java.util.HashMap

internal class StringMapTypeToken: TypeToken<HashMap<String, String>>()
