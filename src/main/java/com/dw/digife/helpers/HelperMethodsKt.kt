@file:JvmName("HelperMethodsKt")

package com.dw.digife.helpers

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The part is always named "profile_picture.jpg". parseType sets its media type.
 */
fun File.toMultipartBody(fieldName:String,parseType:String="multipart/form-data",fileName:String = URLEncoder.encode(this.name,"utf-8")):MultipartBody.Part


        = MultipartBody.Part.createFormData(fieldName,
    "profile_picture.jpg",
    RequestBody.create(MediaType.parse(parseType),this))

/**
 * A null receiver shows nothing. The Fragment version also skips when not attached to an activity.
 */
fun Context?.toast(
          message: String?,
          time: Int = Toast.LENGTH_SHORT
) {
    this?.let {
        Toast.makeText(it, message, time).show()
    }
}

fun toast(fragment: Fragment?, message: String?) = fragment.toast(message)

fun Fragment?.toast(
          message: String?,
          time: Int = Toast.LENGTH_SHORT
) {
    this?.activity?.let {
        Toast.makeText(it, message, time).show()
    }
}
