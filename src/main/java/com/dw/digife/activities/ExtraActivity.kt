/*
 * Shows one of four fragments in frame_extra, picked by the HEADING string extra on the launching
 * intent. PASSWORD opens ChangePassword and PROFILE opens UserProfile. IS_REGISTRATION opens
 * SelectLocation with an IS_REGISTRATION argument of false. Any other heading opens PrivacyPolicy,
 * which gets the heading as an argument.
 */
package com.dw.digife.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dw.digife.R
import com.dw.digife.fragments.ChangePassword
import com.dw.digife.fragments.PrivacyPolicy
import com.dw.digife.fragments.SelectLocation
import com.dw.digife.fragments.UserProfile
import com.dw.digife.helpers.Constants

class ExtraActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra)

        // The !! throws if the intent has no HEADING extra, so every caller must set one.
        val heading = intent.getStringExtra(Constants.HEADING)!!

        if (heading == Constants.PASSWORD) {
            supportFragmentManager.beginTransaction().replace(R.id.frame_extra, ChangePassword()).commit()
        } else if (heading == Constants.PROFILE) {
            supportFragmentManager.beginTransaction().replace(R.id.frame_extra, UserProfile()).commit()
        } else if (heading == Constants.IS_REGISTRATION) {
            val args = Bundle()
            args.putBoolean(Constants.IS_REGISTRATION,false)
            val f = SelectLocation()
            f.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.frame_extra, f).commit()
        } else {
            // Any unmatched heading falls through to here, so a misspelt constant shows
            // PrivacyPolicy.
            val args = Bundle()
            args.putString(Constants.HEADING,heading)
            val f = PrivacyPolicy()
            f.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.frame_extra, f).commit()
        }
    }
}
