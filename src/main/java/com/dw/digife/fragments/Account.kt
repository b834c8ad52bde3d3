/*
 * Shows the signed-in user's name, email and photo, and turns the account rows into navigation.
 * Click listeners are wired once, after the view exists. The user details are reloaded from
 * SessionManager's userModel on every resume. The privacy, terms, password and profile rows all
 * open ExtraActivity with a HEADING extra that names what it should show. Logout is handed to
 * SessionManager.
 */
package com.dw.digife.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dw.digife.R
import com.dw.digife.activities.ExtraActivity
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.SessionManager
import de.hdodenhof.circleimageview.CircleImageView

class Account : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clickEvents()
    }

    /**
     * Every lookup uses requireView(), so this must run only after onCreateView has returned a
     * view, which is why it is called from onViewCreated.
     */
    private fun clickEvents() {
        requireView().findViewById<RelativeLayout>(R.id.rl_logout_account).setOnClickListener {
            SessionManager.getInstance(context!!)?.logout()
        }
        requireView().findViewById<TextView>(R.id.tv_privacy_account)
            .setOnClickListener(changeFragment(getString(R.string.privacy_policy)))
        requireView().findViewById<TextView>(R.id.tv_terms_account)
            .setOnClickListener(changeFragment(getString(R.string.terms_conditions)))
        requireView().findViewById<TextView>(R.id.tv_password_account)
            .setOnClickListener(changeFragment(Constants.PASSWORD))
        requireView().findViewById<RelativeLayout>(R.id.rl_profile_account)
            .setOnClickListener(changeFragment(Constants.PROFILE))
    }

    /**
     * This returns a listener instead of navigating at once, and each listener captures its own
     * heading. For example, the terms row starts ExtraActivity with the terms_conditions string as
     * HEADING.
     */
    private fun changeFragment(heading: String): View.OnClickListener {
        return View.OnClickListener {
            val intent = Intent(context, ExtraActivity::class.java)
            intent.putExtra(Constants.HEADING, heading)
            startActivity(intent)
        }
    }

    /**
     * This runs on each return to the screen, so details saved to the session elsewhere appear
     * without recreating the view.
     */
    override fun onResume() {
        super.onResume()
        val userModel = SessionManager.getInstance(context!!)!!.userModel
        // Both names pass through string templates, so if there is no user model each one renders
        // as the text null.
        requireView().findViewById<TextView>(R.id.tv_name_account).text =
            "${userModel?.first_name} ${userModel?.last_name}"
        requireView().findViewById<TextView>(R.id.tv_email_account).text =
            userModel?.email
        // Glide shows demo_profile as a placeholder until profile_image loads into the circular
        // view.
        Glide.with(context!!)
            .load(userModel?.profile_image)
            .placeholder(R.drawable.demo_profile)
            .into(requireView().findViewById<CircleImageView>(R.id.iv_thumb_account))
    }
}
