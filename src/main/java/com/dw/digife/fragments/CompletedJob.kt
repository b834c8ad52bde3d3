/*
 * Loads the signed-in user's completed jobs as soon as the view exists and shows them in a
 * RecyclerView through JobStatusAdapter in COMPLETED mode. The user id comes from SessionManager.
 * The spinner and touch lock go on before the request and come off first thing in either callback.
 * The empty-state text is shown both when the call fails and when the server's response field is
 * anything other than 1, so a network error and an empty result look the same on screen.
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

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompletedJob : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_completed_job, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs every time the view is created, so returning to this fragment from the back
        // stack fetches the list again.
        getCompletedJobs()
    }

    private fun getCompletedJobs() {

        showProgress(true)

        val apiService = Retro.apiService()

        val id = SessionManager.getInstance(context!!)?.userId
        apiService.getCompletedJobs(id!!)
            .enqueue(object : Callback<OngoingJobModel>
            {
                override fun onFailure(call: Call<OngoingJobModel>, t: Throwable) {
                    showProgress(false)
                    view?.findViewById<TextView>(R.id.tv_no_completed)?.visibility = View.VISIBLE
                }

                override fun onResponse(
                    call: Call<OngoingJobModel>,
                    response: Response<OngoingJobModel>
                ) {

                    showProgress(false)
                    if(response.body()?.response == 1)
                    {
                        // The view?. calls skip the update if the view is already gone when the
                        // reply arrives.
                        view?.findViewById<RecyclerView>(R.id.rv_completed_job)?.adapter =
                            JobStatusAdapter(context!!, Constants.COMPLETED,response.body()?.data as ArrayList<OngoingJobData>)

                    }
                    else
                    {
                        view?.findViewById<TextView>(R.id.tv_no_completed)?.visibility = View.VISIBLE
                    }
                }
            })
    }

    private fun showProgress(isVisible: Boolean) {

        // Touch is locked here before the spinner changes, the reverse of the order used in
        // ChangePassword; the end state is the same.
        HelperMethods.disableTouch(isVisible, activity)

        if (isVisible)
            view?.findViewById<ProgressBar>(R.id.pb_completed_job)?.visibility = View.VISIBLE
        else
            view?.findViewById<ProgressBar>(R.id.pb_completed_job)?.visibility = View.GONE
    }


}
