/*
 * Lists the user's ongoing jobs. On view creation it shows the spinner and asks the API for the
 * session user's ongoing jobs. The answer either sets a JobStatusAdapter on the RecyclerView or
 * reveals the no-ongoing text. showProgress ties the spinner to HelperMethods.disableTouch for the
 * length of the request.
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
import com.dw.digife.adapters.JobStatusAdapter
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.models.OngoingJobData
import com.dw.digife.models.OngoingJobModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OngoingJob : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ongoing_job, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetches only once the view exists, since the view lookups below need it; an answer that
        // comes after the view is gone changes nothing on screen.
        getOngoingJob()
    }

    private fun getOngoingJob() {
        showProgress(true)
        Retro.apiService().getOngoingJob(SessionManager.getInstance(context!!)?.userId!!)
            .enqueue(object : Callback<OngoingJobModel> {
                // Failure hides the spinner before showing the empty text, the reverse of the
                // order in onResponse's else branch; both orders leave the same final screen.
                override fun onFailure(call: Call<OngoingJobModel>, t: Throwable) {
                    showProgress(false)
                    view?.findViewById<TextView>(R.id.tv_no_ongoing)?.visibility =
                        View.VISIBLE
                }

                override fun onResponse(
                    call: Call<OngoingJobModel>,
                    response: Response<OngoingJobModel>
                ) {
                    showProgress(false)
                    // Here the flag is compared as the number 1, not a string. A null body gives
                    // null == 1, which is false, so the empty text shows.
                    if (response.body()?.response == 1) {
                        view?.findViewById<RecyclerView>(R.id.rv_ongoing_job)?.adapter =
                            JobStatusAdapter(
                                context!!,
                                Constants.SELECTED,
                                response.body()?.data as ArrayList<OngoingJobData>
                            )
                    } else {
                        view?.findViewById<TextView>(R.id.tv_no_ongoing)?.visibility =
                            View.VISIBLE
                    }
                }
            })
    }

    private fun showProgress(isVisible: Boolean) {
        // Touch is toggled before the spinner here. Both updates happen within one call, so the
        // screen shows them together.
        HelperMethods.disableTouch(isVisible, activity)
        if (isVisible) {
            view?.findViewById<ProgressBar>(R.id.pb_ongoing_job)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.pb_ongoing_job)?.visibility = View.GONE
        }
    }

}
