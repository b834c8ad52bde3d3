package com.dw.digife.helpers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Turns a picked document's Uri into a file path: the path itself for a file Uri, the MediaStore
 * data column for a content Uri, or null when neither gives one.
 */
object FileUtils {
    fun getPath(context: Context?, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        val column = MediaStore.MediaColumns.DATA
        context?.contentResolver?.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(column)
                if (index >= 0) return cursor.getString(index)
            }
        }
        return null
    }
}
