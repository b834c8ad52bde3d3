/*
 * Collects app-wide helpers as companion functions and top-level extensions: a timed
 * image-and-text popup, touch blocking, email and permission checks, a user fetch that fills the
 * session, and address geocoding. Several helpers cast the passed Context to AppCompatActivity, so
 * they must be called with an activity. The user fetch runs asynchronously through
 * Retro.apiService(), writes the result into SessionManager, and can then move on to MainActivity.
 * The extensions at the end build a multipart file part for uploads and show toasts while
 * tolerating a null context or fragment.
 */
package com.dw.digife.helpers

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.dw.digife.R
import com.dw.digife.activities.MainActivity
import com.dw.digife.api.Retro
import com.dw.digife.models.UserModel
import com.google.android.gms.maps.model.LatLng
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class HelperMethods {

    companion object {
        /**
         * Shows a non-cancelable dialog built from popup_five_sec. A Timer thread dismisses it
         * after 5000 ms and, when doBack is set, first posts a back press to the UI thread. isSize
         * raises the text to 20sp.
         */
        fun showPopup(context: Context, text: String, res: Int, doBack: Boolean, isSize: Boolean) {

            val layoutInflater = (context as AppCompatActivity).layoutInflater

            val layout = layoutInflater.inflate(R.layout.popup_five_sec, null)
            val txtView = layout.findViewById<TextView>(R.id.tv_custom_toast)
            val imgView = layout.findViewById<ImageView>(R.id.iv_custom_toast)
            if (isSize) txtView.textSize = 20f
            imgView.setImageResource(res)
            txtView.text = text

            val alert = AlertDialog.Builder(context)
            alert.setView(layout)

            val dialog = alert.create()
            dialog.setCancelable(false)

            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (doBack) {
                        context.runOnUiThread {
                            context.onBackPressed()
                        }
                    }
                    dialog.cancel()
                    // Each call creates its own Timer, and cancelling it here lets that background
                    // thread end.
                    timer.cancel()
                }
            }, (5 * 1000).toLong())

        }

        /**
         * Passing true sets FLAG_NOT_TOUCHABLE, so the window ignores touches until a later call
         * with false clears the flag. A null activity only logs.
         */
        fun disableTouch(b: Boolean, activity: Activity?) {
            activity?.let {
                if (b) {

                    activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                } else {
                    activity.window
                        .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
            } ?: run {
                Log.d("HelperMethods", "null value")
            }
        }

        fun isValidEmail(target: CharSequence?): Boolean {
            return if (TextUtils.isEmpty(target)) {
                true
            } else {
                !Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        /**
         * Builds a one-entry map, e.g. "login" gives {Action=login}.
         */
        fun getAPIAction(value: String): Map<String, String> {
            val action: MutableMap<String, String> = HashMap()
            action["Action"] = value
            return action
        }

        val STORAGE_PERMISSION_CODE = 5343
        /**
         * Returns true only when write-storage permission is already granted. Otherwise it starts
         * the system request with STORAGE_PERMISSION_CODE and returns false, so the outcome
         * arrives in the activity's permission callback.
         */
        fun storagePermission(context: Context): Boolean {

            var granted = false
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                ActivityCompat.requestPermissions(
                    context as AppCompatActivity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_CODE
                )
            } else {
                granted = true
            }

            return granted
        }

        fun getUserData(context: Context, isLogin: Boolean) {

            // The non-null assertion throws if the session holds no user id. The request is
            // enqueued, so this method returns before any result arrives.
            Retro.apiService().getUserData(
                SessionManager.getInstance(context)?.userId!!
            ).enqueue(object : Callback<UserModel> {
                override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {

                    // Only a successful HTTP reply whose body reports response == 1 is stored; any
                    // other reply is dropped without notice.
                    if (response.isSuccessful && response.body()!=null &&
                        response.body()?.response == 1) {

                        SessionManager.getInstance(context)?.userModel = response.body()
                        if (isLogin) {
                            // Finishing the calling activity after starting MainActivity keeps it
                            // off the back stack.
                            context.startActivity(Intent(context, MainActivity::class.java))
                            (context as AppCompatActivity).finish()
                        }
                    }

                }

                // Network or parsing failures appear as a long toast showing the throwable's
                // message.
                override fun onFailure(call: Call<UserModel>, t: Throwable) {
                    Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
                }

            })
        }

        /**
         * Forward-geocodes the text with up to 5 matches, takes the first, then reverse-geocodes
         * its coordinates to read the locality. Any exception, including indexing an empty result
         * list, is printed, and the method returns whatever city holds at that point, null if it
         * was never set.
         */
        fun getLocationFromAddress(context: Context?, strAddress: String?): String? {
            val coder = Geocoder(context)
            var address: List<Address>?
            var p1: LatLng?
            var city:String?=null
            try {

               address = coder.getFromLocationName(strAddress, 5)
                if(address==null) return null
                val location: Address  = address[0]
                 p1 = LatLng(location.latitude, location.longitude)

                val geocoder = Geocoder(context, Locale.getDefault())
                val addresses = geocoder.getFromLocation(
                    p1.latitude,
                    p1.longitude,
                    1
                )
               city = addresses[0].locality
                addresses[0].getAddressLine(1)
                addresses[0].getAddressLine(2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return city
        }


    }
}

/**
 * Wraps the file as a form-data part under fieldName with the media type parsed from parseType.
 * The filename sent with the part is always profile_picture.jpg.
 */
fun File.toMultipartBody(fieldName:String,parseType:String="multipart/form-data",fileName:String = URLEncoder.encode(this.name,"utf-8")):MultipartBody.Part
        = MultipartBody.Part.createFormData(fieldName,
    "profile_picture.jpg",
    RequestBody.create(MediaType.parse(parseType),this))

/**
 * Shows a toast only when the receiver is non-null; a null context does nothing.
 */
fun Context?.toast(
          message: String?,
          time: Int = Toast.LENGTH_SHORT
) {
    this?.let {
        Toast.makeText(it, message, time).show()
    }
}

/**
 * Plain-function form for call sites holding a nullable fragment.
 */
fun toast(fragment: Fragment?, message: String?) = fragment.toast(message)

fun Fragment?.toast(
          message: String?,
          time: Int = Toast.LENGTH_SHORT
) {
    // Uses the hosting activity, so a fragment that is null or not attached shows nothing.
    this?.activity?.let {
        Toast.makeText(it, message, time).show()
    }
}
