/*
 * Shows either the privacy policy or the terms and conditions, chosen by the heading string passed
 * in the fragment arguments. The fragment is itself the Retrofit callback for whichever request it
 * sends, so onResponse and onFailure serve both texts. The back icon returns through the
 * activity's back handling.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.toast
import com.dw.digife.models.PrivacyModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrivacyPolicy : Fragment(), Callback<PrivacyModel> {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the heading is null, and a null heading equals neither title below, so
        // no request is sent.
        val heading = arguments?.getString(Constants.HEADING, "")

        requireView().findViewById<TextView>(R.id.tv_heading_privacy).text = heading
        requireView().findViewById<ImageView>(R.id.iv_back_privacy).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                activity?.onBackPressed()
            }
        })
        requireView().findViewById<ProgressBar>(R.id.pb_privacy_policy)?.visibility = View.VISIBLE

        // The heading is matched against the localized string resources, so the caller must pass
        // exactly that text. If it matches neither, no request is sent and neither callback runs.
        if (heading.equals(getString(R.string.privacy_policy))) {
            Retro.apiService().getPrivacyPolicy().enqueue(this)
        } else if (heading.equals(getString(R.string.terms_conditions))) {
            Retro.apiService().getTermsConditions().enqueue(this)
        }

    }

    override fun onResponse(call: Call<PrivacyModel>, response: Response<PrivacyModel>) {
        view?.findViewById<ProgressBar>(R.id.pb_privacy_policy)?.visibility = View.GONE
        // Content appears only when the HTTP status is successful and the body's flag is 1.
        // Otherwise the body's message is toasted; for a non-2xx reply Retrofit leaves body()
        // null.
        if (response.isSuccessful && response.body()?.response == 1) {
            view?.findViewById<TextView>(R.id.tv_content_privacy)
                ?.let { it.text = response.body()?.content }
        } else {
            toast(response.body()?.message)
        }
    }

    /**
     * A transport failure only hides the spinner, so the content view keeps what its layout holds
     * and no message appears.
     */
    override fun onFailure(call: Call<PrivacyModel>, t: Throwable) {
        view?.findViewById<ProgressBar>(R.id.pb_privacy_policy)?.visibility = View.GONE
    }

}
