/*
 * Lists job alerts as cards, each with apply and reject buttons that send requests through
 * Retro.apiService. onBindViewHolder copies each JobAlertData into the views cached by
 * JobAlertHolder. It then attaches click handlers that capture that row's job_id and progress bar.
 * Both requests go through changeView: before the call it shows the row's progress bar and calls
 * HelperMethods.disableTouch with true, and when the callback arrives it hides the bar and calls
 * again with false. The outcome is shown only as a toast, and the list itself is never changed
 * here.
 */
package com.dw.digife.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.models.ForgotPasswordModel
import com.dw.digife.models.JobAlertData
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is held by reference and read on every bind, so whoever changes it must notify the
 * adapter.
 */
class JobAlertAdapter(val context: Context, val list: ArrayList<JobAlertData>) :
    RecyclerView.Adapter<JobAlertAdapter.JobAlertHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobAlertHolder {
        return JobAlertHolder(
            LayoutInflater.from(context).inflate(R.layout.recycler_job_alerts, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: JobAlertHolder, position: Int) {

        val data = list[position]
        Log.d("JobAlertAdapter", data.toString())
        holder.tv_title_job_alert_rec.text = data.title
        try {
            // activity_date is taken as seconds since the epoch and scaled to milliseconds. For
            // example, 86400 becomes 86400000 ms, which formats as 02-01-1970 in a UTC time zone.
            val simple = SimpleDateFormat("dd-MM-yyyy",Locale.getDefault()).format(data.activity_date*1000L)
            holder.tv_date_job_alert_rec.text = simple
        } catch (e: Exception){
            Log.d("JobAlertAdapter",e.toString())
        }
        // The splash logo shows while the company logo loads.
        Glide.with(context).load(data.company_logo).placeholder(R.drawable.splash_logo)
            .into(holder.iv_logo_job_alert_rec)
        holder.tv_time_job_alert_rec.text = data.working_hours
        holder.tv_eta_job_alert.text = data.ETA
        holder.tv_currency_job_alert_rec.text = data.currency_symobl
        holder.tv_cost_job_alert_rec.text = data.cost
        holder.tv_des_job_alert_rec.text = data.description
        holder.tv_name_job_alert_rec.text = data.company_name
        // City text is the location that comes back, and is cleared when none does.
        val location: String? = HelperMethods.getLocationFromAddress(context, list[position].location)
        if (location != null) {
            holder.tv_city_job_alert_rec.text = location
        } else {
            holder.tv_city_job_alert_rec.text = ""
        }

        // Listeners are set again on every bind, so a recycled holder always acts on the job it
        // currently shows.
        holder.btn_apply_job_alert_rec.setOnClickListener {
            applyForJob(data.job_id, holder.pb_rec_job_alert)
        }
        holder.btn_reject_job_alert_rec.setOnClickListener {
            rejectJob(data.job_id, holder.pb_rec_job_alert)
        }
    }

    /**
     * Each view is looked up once, when the holder is created, so binding does not search the item
     * layout again.
     */
    class JobAlertHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pb_rec_job_alert = itemView.findViewById<ProgressBar>(R.id.pb_rec_job_alert)
        val btn_apply_job_alert_rec = itemView.findViewById<Button>(R.id.btn_apply_job_alert_rec)
        val tv_title_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_title_job_alert_rec)
        val tv_date_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_date_job_alert_rec)
        val tv_currency_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_currency_job_alert_rec)
        val tv_cost_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_cost_job_alert_rec)
        val tv_des_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_des_job_alert_rec)
        val tv_eta_job_alert = itemView.findViewById<TextView>(R.id.tv_eta_job_alert)
        val tv_time_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_time_job_alert_rec)
        val tv_name_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_name_job_alert_rec)
        val tv_city_job_alert_rec = itemView.findViewById<TextView>(R.id.tv_city_job_alert_rec)
        val iv_logo_job_alert_rec = itemView.findViewById<ImageView>(R.id.iv_logo_job_alert_rec)
        val btn_reject_job_alert_rec = itemView.findViewById<TextView>(R.id.btn_reject_job_alert_rec)
    }



    /**
     * Sends the session's user id with the job id. The !! throws if the session has no user id.
     */
    private fun applyForJob(jobID:String,progressBar: ProgressBar){
        changeView(true, progressBar)
        val call = Retro.apiService().applyForJob(SessionManager.getInstance(context)?.userId!!, jobID)
        call.enqueue(object : Callback<ForgotPasswordModel> {
            override fun onResponse(call: Call<ForgotPasswordModel>, response: Response<ForgotPasswordModel>) {
                // body() is null for an unsuccessful HTTP status, so the toast text is null then.
                // onFailure shows the failure's message.
                Toast.makeText(context, response.body()?.message, Toast.LENGTH_SHORT).show()
                changeView(false, progressBar)
            }

            override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {
                // A failed call (for example, no network) shows the throwable's message in a
                // longer toast, then restores the row.
                Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
                changeView(false, progressBar)
            }
        })
    }

    /**
     * Mirrors applyForJob with the same response model and leaves the rejected row in the list.
     */
    private fun rejectJob(jobID:String,progressBar: ProgressBar){
        changeView(true, progressBar)
        val call = Retro.apiService().rejectJob(SessionManager.getInstance(context)?.userId!!, jobID)
        call.enqueue(object : Callback<ForgotPasswordModel> {
            override fun onResponse(call: Call<ForgotPasswordModel>, response: Response<ForgotPasswordModel>) {
                Toast.makeText(context, response.body()?.message, Toast.LENGTH_SHORT).show()
                changeView(false, progressBar)
            }

            override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {
                Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
                changeView(false, progressBar)
            }
        })

    }
    /**
     * true shows the row's bar and disables touch. false hides the bar with GONE and re-enables
     * touch. The cast throws a ClassCastException unless the adapter was built with an
     * AppCompatActivity context.
     */
    private fun changeView(setView:Boolean,progressBar: ProgressBar){
        if (setView){
            progressBar.visibility = View.VISIBLE
        }else{
            progressBar.visibility = View.GONE
        }
        HelperMethods.disableTouch(setView,context as AppCompatActivity)
    }

}
