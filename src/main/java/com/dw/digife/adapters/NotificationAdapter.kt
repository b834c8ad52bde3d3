/*
 * Renders NotificationData as recycler_notification rows. Each row shows a title, a description,
 * the title's first character as a badge and a formatted date. The date needs java.time, so it is
 * shown only on API 26 or higher. On older devices, or when formatting throws, the date view is
 * hidden. Each bind sets the date view's visibility explicitly, because holders are reused across
 * rows.
 */
package com.dw.digife.adapters

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dw.digife.R
import com.dw.digife.models.NotificationData

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class NotificationAdapter(val context: Context, val list: ArrayList<NotificationData>) :
        RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.recycler_notification, parent, false)
                return NotificationHolder(view)
        }

        override fun getItemCount(): Int {
                return list.size
        }

        override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
                // java.time classes exist only from Android O (API 26), so the date view is hidden
                // below that.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {

                                // The MEDIUM style in the "da" locale gives a Danish-style date
                                // with no time of day, whatever the device language is.
                                val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                                        .withLocale(Locale.forLanguageTag("da"))

                                // date is taken as seconds since the epoch. The calendar day comes
                                // from the Africa/Conakry zone, not the device zone, so a
                                // timestamp near midnight can fall on a different day than local
                                // time shows.
                                val time =
                                        Instant.ofEpochSecond(list[position].date.toLong())

                                        .atZone(ZoneId.of("Africa/Conakry"))
                                        .format(
                                                formatter


                                        )
                                holder.tv_time_rec_notification.text= time
                                // The view is made visible again because a recycled holder may
                                // have been hidden by the catch below.
                                holder.tv_time_rec_notification.visibility=View.VISIBLE
                                Log.d("NotificationAdapter","..$time...=${list[position].date}")

                        }
                        catch (e:Exception){
                                Log.d("NotificationAdapter",e.toString())
                                // Any exception from the conversion or formatting only hides the
                                // date; the other fields are still bound.
                                holder.tv_time_rec_notification.visibility=View.GONE

                        }
                } else {
                        holder.tv_time_rec_notification.visibility=View.GONE

                }
                holder.tv_des_rec_notification.text=list[position].description
                holder.tv_tite_rec_notification.text=list[position].title
                // The title must not be empty, since indexing character 0 of an empty string
                // throws.
                val char=list[position].title[0]
                holder.tv_rec_notification.text="$char"
        }

        /**
         * Looks up the badge, time, description and title views once per inflated row.
         */
        class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {
                val tv_rec_notification: TextView = view.findViewById(R.id.tv_rec_notification)
                val tv_time_rec_notification: TextView = view.findViewById(R.id.tv_time_rec_notification)
                val tv_des_rec_notification: TextView = view.findViewById(R.id.tv_des_rec_notification)
                val tv_tite_rec_notification: TextView = view.findViewById(R.id.tv_tite_rec_notification)

        }
}
