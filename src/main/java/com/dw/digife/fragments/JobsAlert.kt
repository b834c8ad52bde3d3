/*
 * A fragment that shows the signed-in user's job alerts and the city and address for the
 * coordinates stored in their profile. When the view is created, the header is made to open
 * ExtraActivity and the alert request is started. While the request runs, showProgress shows a
 * spinner and blocks touch, and either callback turns both off again. Each onResume
 * reverse-geocodes the stored coordinates, so the location texts are refreshed every time the
 * fragment comes back into view.
 */
package com.dw.digife.fragments

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dw.digife.R
import com.dw.digife.activities.ExtraActivity
import com.dw.digife.adapters.JobAlertAdapter
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.models.JobAlertData
import com.dw.digife.models.JobAlertModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class JobsAlert : Fragment(){

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jobs_alert,container,false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the header starts ExtraActivity with Constants.IS_REGISTRATION stored under the
        // Constants.HEADING extra key.
        requireView().findViewById<LinearLayout>(R.id.ll_header_job_alerts).setOnClickListener {
            val i = Intent(context,ExtraActivity::class.java)
            i.putExtra(Constants.HEADING,Constants.IS_REGISTRATION)
            startActivity(i)
        }
        getJobAlert()
    }

    private fun getJobAlert() {
        // Both onResponse and onFailure call showProgress(false), so touch stays blocked only
        // until the request finishes.
        showProgress(true)
        Retro.apiService().getJobsAlert(SessionManager.getInstance(context!!)?.userId!!).enqueue(object : Callback<JobAlertModel>{
            override fun onResponse(
                call: Call<JobAlertModel>,
                response: Response<JobAlertModel>
            ) {
                showProgress(false)
                // A list is shown only when there is a body and its response field equals 1; a
                // null body or any other code shows the empty-state text instead. The view is
                // reached through view?, so nothing is touched if the callback arrives after the
                // view has been destroyed.
                if(response.body()!=null && response.body()?.response==1){
                    view?.findViewById<RecyclerView>(R.id.rv_job_alert)?.adapter = JobAlertAdapter(context!!,response.body()?.data as ArrayList<JobAlertData>)
                }else{
                    view?.findViewById<TextView>(R.id.tv_no_jobs)?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(
                call: Call<JobAlertModel>,
                t: Throwable
            ) {
                showProgress(false)
                // A network or parsing failure ends the same way as an empty result, with the
                // no-jobs text made visible.
                view?.findViewById<TextView>(R.id.tv_no_jobs)?.visibility = View.VISIBLE
            }
        })
    }

    private fun showProgress(show:Boolean){
        if(show){
            view?.findViewById<ProgressBar>(R.id.pb_job_alert)?.visibility = View.VISIBLE
        }else{
            view?.findViewById<ProgressBar>(R.id.pb_job_alert)?.visibility = View.GONE
        }
        HelperMethods.disableTouch(show, activity)
    }

    private fun getLocationInfo(latitude: Double, longitude: Double) {

        val gcd = Geocoder(activity, Locale.getDefault())
        val addresses: List<Address>
        try {
            // At most one address is requested, and only the first one is used; an empty list
            // makes addresses[0] throw, which is caught below and leaves both texts unchanged.
            addresses = gcd.getFromLocation(latitude, longitude, 1)
            requireView().findViewById<TextView>(R.id.tv_city_job_alert).text = addresses[0].locality
            requireView().findViewById<TextView>(R.id.tv_address_job_alert).text = addresses[0].getAddressLine(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Latitude and longitude are stored as strings in the session's user model and are parsed
        // to Double here, so "12.5" becomes 12.5.
        val lat = context?.let { SessionManager.getInstance(it)?.userModel?.latitude?.toDouble()!! }
        val lng = context?.let { SessionManager.getInstance(it)?.userModel?.longitude?.toDouble()!! }
        getLocationInfo(lat!!,lng!!)
    }
}
