/*
 * Shows the signed-in user's notifications in a list. Once the view exists, getNotifications shows
 * the spinner and sends the user id from SessionManager through Retro's service. The callback then
 * hides the spinner and either fills the RecyclerView with a NotificationAdapter or shows the
 * empty-state text. showProgress is the one place that toggles the spinner, and it hands the same
 * flag to HelperMethods.disableTouch.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dw.digife.R
import com.dw.digife.adapters.NotificationAdapter
import com.dw.digife.api.Retro
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.models.NotificationData
import com.dw.digife.models.NotificationModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Notifications : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads here, not in onCreateView, because showProgress and both callbacks look up views
        // in the fragment's view, which an answer after the user left no longer finds.
        getNotifications()
    }

    /**
     * showProgress(true) runs before enqueue, and showProgress(false) runs on both callback paths,
     * so the spinner stays up for the whole life of the request.
     */
    private fun getNotifications() {
        showProgress(true)
        Retro.apiService().getNotifications(SessionManager.getInstance(context!!)?.userId!!)
            .enqueue(object : Callback<NotificationModel> {
                // A network or conversion failure shows the same empty-state text as a refused
                // answer; nothing from t reaches the user.
                override fun onFailure(call: Call<NotificationModel>, t: Throwable) {
                    view?.findViewById<TextView>(R.id.tv_no_notifications)?.visibility =
                        View.VISIBLE
                    showProgress(false)
                }

                override fun onResponse(
                    call: Call<NotificationModel>,
                    response: Response<NotificationModel>
                ) {
                    showProgress(false)
                    // The server flag is compared as the string "1". A null body makes the left
                    // side null, and Kotlin's equals on a nullable string then yields false, so
                    // that case falls through to the empty-state text.
                    if (response.body()?.response.equals("1")) {
                        view?.findViewById<RecyclerView>(R.id.rv_notifications)?.adapter =
                            NotificationAdapter(
                                context!!,
                                response.body()?.data as ArrayList<NotificationData>
                            )
                    } else {
                        view?.findViewById<TextView>(R.id.tv_no_notifications)?.visibility =
                            View.VISIBLE
                    }
                }
            })
    }

    /**
     * Every lookup goes through the nullable view, so a call after the view is destroyed changes
     * no widget but still reaches disableTouch with the current activity reference.
     */
    private fun showProgress(isVisible: Boolean) {
        if (isVisible) {
            view?.findViewById<ProgressBar>(R.id.pb_notifications)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.pb_notifications)?.visibility = View.GONE
        }
        HelperMethods.disableTouch(isVisible, activity)
    }
}
