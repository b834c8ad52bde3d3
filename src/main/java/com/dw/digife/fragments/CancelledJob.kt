/*
 * Loads the signed-in engineer's cancelled jobs as soon as the view is created and shows a
 * progress bar during the request. When it ends, the fragment either fills the RecyclerView with a
 * JobStatusAdapter in CANCELLED mode or reveals the "no cancelled" text. The callbacks look views
 * up through the nullable view property. If the reply arrives after the view is destroyed, view is
 * null and those updates do nothing.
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

class CancelledJob : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cancelled_job, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getCancelledJobs()
    }

    private fun getCancelledJobs() {
        showProgress(true)
        // The user id comes from the session. enqueue runs the request off the main thread, and
        // Retrofit on Android delivers the callback on the main thread, where views can be
        // touched.
        Retro.apiService().getCancelledJobs(SessionManager.getInstance(context!!)?.userId!!)
            .enqueue(object : Callback<OngoingJobModel> {
                // A network or decoding failure shows the same empty-state message as an empty
                // result.
                override fun onFailure(call: Call<OngoingJobModel>, t: Throwable) {
                    showProgress(false)
                    view?.findViewById<TextView>(R.id.tv_no_cancelled)?.visibility=View.VISIBLE
                }

                override fun onResponse(
                    call: Call<OngoingJobModel>,
                    response: Response<OngoingJobModel>
                ) {
                    showProgress(false)
                    // A response value of 1 counts as success. Any other value, or a null body
                    // such as on a non-2xx status, falls through to the empty-state message.
                    if (response.body()?.response==1){
                        view?.findViewById<RecyclerView>(R.id.rv_cancelled_job)?.adapter=
                            JobStatusAdapter(context!!,Constants.CANCELLED,response.body()?.data as ArrayList<OngoingJobData>)
                    }else{
                        view?.findViewById<TextView>(R.id.tv_no_cancelled)?.visibility=View.VISIBLE
                    }
                }
            })
    }


    /**
     * showProgress(true) is called before the request, and both callbacks call
     * showProgress(false). The flag passed to HelperMethods.disableTouch therefore returns to
     * false however the request ends.
     */
    private fun showProgress(isVisible: Boolean) {
        HelperMethods.disableTouch(isVisible, activity)
        if (isVisible)
            view?.findViewById<ProgressBar>(R.id.pb_cancelled_job)?.visibility = View.VISIBLE
        else
            view?.findViewById<ProgressBar>(R.id.pb_cancelled_job)?.visibility =
                View.GONE
    }
}
