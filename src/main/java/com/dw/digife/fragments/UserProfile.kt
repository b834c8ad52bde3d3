package com.dw.digife.fragments

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Wraps a string as a text/plain body; a null string gives a null body.
 */
fun String?.toRequestBody(): RequestBody? {
    var requestBody: RequestBody? = null
    if (this == null) {
        return requestBody
    } else
        requestBody = RequestBody.create(MediaType.parse("text/plain"), this)
    return requestBody
}
