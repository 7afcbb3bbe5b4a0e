/*
 * Looks up a string key through Lokalise first, then in the app's own string resources by name,
 * and returns an empty string when neither has it.
 */
package com.dallerel.friendi.util

import android.content.Context
import android.util.Log
import co.lokalise.android.sdk.LokaliseResources

fun String.localizeFromRemote(context: Context): String {
    return try {
        LokaliseResources(context).getString(this) ?: ""
    } catch (e: ClassCastException) {
        ""
    }
}

fun String.localize(context: Context): String{
    val stringFromRemote = localizeFromRemote(context)
    Log.d("string_frm_lokalise", "$this$stringFromRemote")
    return if (stringFromRemote.isEmpty()){
        val identifier = getIdentifier(context, this, "string")
        // Android's getIdentifier returns 0 when no string resource has this name, so that case
        // gives an empty string instead of a failed lookup.
        if (identifier == 0) { "" } else context.getString(identifier)
    } else {
        stringFromRemote
    }
}

fun getIdentifier(context: Context, name: String, defType: String): Int{
    return context.resources.getIdentifier(name, defType, context.packageName)
}
