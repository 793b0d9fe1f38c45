/*
 * Shares one Gson instance and the List<Source> type Gson needs for generic lists.
 */
package com.almevia.mytv0.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object Global {
    @JvmStatic
    val gson = Gson()

    @JvmStatic
    val sourceListType: Type = object : TypeToken<List<Source>>() {}.type
}
