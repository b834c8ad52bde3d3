/*
 * Renders job records as recycler_job_status rows, with a status badge chosen by the type string
 * given at construction. onCreateViewHolder inflates a row, and JobStatusHolder looks up its views
 * once. onBindViewHolder then fills those views from the list entry at the bound position. When
 * list is null the adapter still reports five rows, and those rows only get the type-based button,
 * so their job fields keep what the layout or a prior bind left there.
 */
package com.dw.digife.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dw.digife.R
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.models.OngoingJobData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class JobStatusAdapter(val context: Context, val type: String,
                       val list: ArrayList<OngoingJobData>?):
        RecyclerView.Adapter<JobStatusAdapter.JobStatusHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobStatusHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.recycler_job_status, parent, false)
                return JobStatusHolder(view)
        }
        override fun getItemCount(): Int {
                // A null list yields five rows, which are bound with no data.
                return list?.size ?: 5
        }
        override fun onBindViewHolder(holder: JobStatusHolder, position: Int) {
                if (list != null) {
                        // The process button is hidden in the else branch because a reused holder
                        // may still show it from an earlier IN_PROCESS row.
                        if (list[position].status.equals(Constants.IN_PROCESS)) {
                                holder.btn_process_rec_job_status.visibility = View.VISIBLE
                        } else {
                                holder.btn_process_rec_job_status.visibility = View.GONE
                        }
                        try {
                                val simpleDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                                // activity_date is a count of seconds, and Date takes
                                // milliseconds, so 90 becomes 90000 ms.
                                val netDate = Date(list[position].activity_date * 1000)
                                val dates = simpleDate.format(netDate)
                                holder.tv_date_job_status.text = dates
                                 } catch (e: Exception) {
                                Log.d("JobStatusAdapter", e.toString())
                        }
                        // The city view shows the address that comes back, and is cleared when none
                        // does.
                        val address = HelperMethods.getLocationFromAddress(context, list[position].location)
                        if (address != null) {
                                holder.tv_city_job_status_rec.text = address
                        } else {
                                holder.tv_city_job_status_rec.text = ""
                        }
                        holder.tv_job_title_job_status.text = list[position].title
                        holder.tv_des_job_status.text = list[position].description
                        holder.tv_currency_job_status.text = list[position].currency_symobl
                        holder.tv_cost_job_status.text = list[position].cost
                        holder.tv_time_job_status_rec.text = list[position].ETA
                        holder.tv_hrs_job_status_rec.text = list[position].working_hours
                        holder.tv_name_job_status_rec.text = list[position].company_name
                        // The placeholder drawable shows until Glide loads company_logo, and it
                        // stays if the load fails.
                        Glide.with(context)
                                .load(list[position].company_logo)
                                .placeholder(R.drawable.splash_logo)
                                .into(holder.iv_logo_job_alert_rec)
                }
                // These branches only set one button to VISIBLE and never set any to GONE, so each
                // button's hidden state comes from the layout. A type matching none of the three
                // constants shows no badge.
                if (type == Constants.CANCELLED) {
                        holder.btn_cancel_rec_job_status.visibility = View.VISIBLE
                } else if (type == Constants.SELECTED) {
                        holder.btn_selected_rec_job_status.visibility = View.VISIBLE
                } else if (type == Constants.COMPLETED) {
                        holder.btn_completed_rec_job_status.visibility = View.VISIBLE
                }
        }
        /**
         * Looks up every row view once per inflated row, so binds reuse the references instead of
         * calling findViewById again.
         */
        class JobStatusHolder(view: View) : RecyclerView.ViewHolder(view) {
                val tv_job_title_job_status: TextView = view.findViewById(R.id.tv_job_title_job_status)
                val tv_date_job_status: TextView = view.findViewById(R.id.tv_date_job_status)
                val tv_des_job_status: TextView = view.findViewById(R.id.tv_des_job_status)
                val tv_currency_job_status: TextView = view.findViewById(R.id.tv_currency_job_status)
                val tv_cost_job_status: TextView = view.findViewById(R.id.tv_cost_job_status)
                val tv_time_job_status_rec: TextView = view.findViewById(R.id.tv_time_job_status_rec)
                val tv_hrs_job_status_rec: TextView = view.findViewById(R.id.tv_hrs_job_status_rec)
                val tv_name_job_status_rec: TextView = view.findViewById(R.id.tv_name_job_status_rec)
                val tv_city_job_status_rec: TextView = view.findViewById(R.id.tv_city_job_status_rec)
                val btn_process_rec_job_status: Button = view.findViewById(R.id.btn_process_rec_job_status)
                val btn_cancel_rec_job_status: Button = view.findViewById(R.id.btn_cancel_rec_job_status)
                val btn_completed_rec_job_status: Button = view.findViewById(R.id.btn_completed_rec_job_status)
                val btn_selected_rec_job_status: Button = view.findViewById(R.id.btn_selected_rec_job_status)
                val iv_logo_job_alert_rec: ImageView = view.findViewById(R.id.iv_logo_job_alert_rec)
        }
}
