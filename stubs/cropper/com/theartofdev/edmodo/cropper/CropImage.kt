/*
 * Stand-in for the image cropper library, which no registry here serves. It holds only the
 * members the app calls: the user picks an image, it is cropped to a centred square, written as a
 * JPEG file in the app's cache, and handed back to the fragment with request code 203.
 */
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    internal const val EXTRA_RESULT_URI = "crop_result_uri"

    @JvmStatic
    fun activity() = ActivityBuilder()

    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(data?.getParcelableExtra(EXTRA_RESULT_URI))

    class ActivityBuilder {
        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(
                Intent(context, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    class ActivityResult(val uri: Uri?)
}

class CropImageView {
    enum class Guidelines { ON }
}

/** Asks for an image, crops it to the largest centred square and returns the file's Uri. */
class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        val source = picked?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
        if (resultCode != RESULT_OK || source == null) {
            setResult(RESULT_CANCELED)
        } else {
            val side = minOf(source.width, source.height)
            val square = Bitmap.createBitmap(
                source, (source.width - side) / 2, (source.height - side) / 2, side, side
            )
            val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)))
        }
        finish()
    }

    private companion object {
        const val PICK_IMAGE = 1
    }
}
