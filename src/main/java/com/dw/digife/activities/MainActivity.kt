/*
 * Main screen with four bottom tabs. Each tab swaps a fresh fragment into frame_main and
 * highlights its own icon and label. onCreate loads user data through HelperMethods.getUserData,
 * wires the tab clicks, and then shows JobsAlert. The tabs share no state beyond the views, so
 * each click fully resets the highlight colours.
 */
package com.dw.digife.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dw.digife.R
import com.dw.digife.fragments.Account
import com.dw.digife.fragments.JobsAlert
import com.dw.digife.fragments.MyJobs
import com.dw.digife.fragments.Notifications
import com.dw.digife.helpers.HelperMethods
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        HelperMethods.getUserData(this,false)
        clickEvents()
        // The first fragment is shown without changeColor, so the starting highlight comes from
        // the layout's own colours.
        changeFragment(JobsAlert())
    }

    private fun clickEvents(){

        rl_job_alert_main.setOnClickListener {
            changeFragment(JobsAlert())
            changeColor(iv_job_alert_main, tv_job_alert_main)
        }
        rl_my_jobs_main.setOnClickListener {
            changeFragment(MyJobs())
            changeColor(iv_my_jobs_main, tv_my_jobs_main)
        }
        rl_notifications_main.setOnClickListener {
            changeFragment(Notifications())
            changeColor(iv_notification_main, tv_notification_main)
        }
        rl_account_main.setOnClickListener {
            changeFragment(Account())
            changeColor(iv_account_main, tv_account_main)
        }
    }

    // All four icons and labels are greyed first, because the previously chosen tab is not
    // tracked. The chosen pair is then coloured, which leaves exactly one tab highlighted.
    private fun changeColor(imageView: ImageView, textView: TextView){
        iv_job_alert_main.setColorFilter(resources.getColor(R.color.text_grey))
        iv_my_jobs_main.setColorFilter(resources.getColor(R.color.text_grey))
        iv_notification_main.setColorFilter(resources.getColor(R.color.text_grey))
        iv_account_main.setColorFilter(resources.getColor(R.color.text_grey))

        tv_job_alert_main.setTextColor(resources.getColor(R.color.text_grey))
        tv_my_jobs_main.setTextColor(resources.getColor(R.color.text_grey))
        tv_notification_main.setTextColor(resources.getColor(R.color.text_grey))
        tv_account_main.setTextColor(resources.getColor(R.color.text_grey))

        imageView.setColorFilter(resources.getColor(R.color.colorPrimary))
        textView.setTextColor(resources.getColor(R.color.black))
    }

    // The fragment is replaced without addToBackStack, so Back leaves the activity instead of
    // returning to an earlier tab.
    private fun changeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.frame_main, fragment).commit()
    }
}
