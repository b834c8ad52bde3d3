/*
 * Takes an email address, checks it on the client and asks the server to send a password link; a
 * back arrow hands control to the activity's back handling. A tap runs the empty check and then
 * the HelperMethods.isValidEmail check, and calls startForgotPassword only when neither of them
 * stops it. startForgotPassword shows an indeterminate spinner, locks touch and queues the request
 * with the forgot_password action. Each callback undoes the lock before it shows a toast or popup,
 * and onDestroyView releases the lock as well.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.toast
import com.dw.digife.models.ForgotPasswordModel
import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
                R.layout.fragment_forgot_password, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_send_password).setOnClickListener {
            // text!! treats a null Editable as impossible; the empty check comes first so that a
            // blank field gets its own message.
            if (view.findViewById<TextInputEditText>(R.id.et_email_forgot_password).text!!
                            .isEmpty()
            ) {
                toast(getString(R.string.enter_email_address))
            } else if (HelperMethods.isValidEmail(view.findViewById<TextInputEditText>(R.id.et_email_forgot_password).text.toString())) {
                toast(getString(R.string.enter_valid_email_address))
            } else {
                startForgotPassword()
            }
        }

        view.findViewById<ImageView>(R.id.iv_back_password)
                .setOnClickListener{
                    // This goes through the activity's back handling instead of the fragment
                    // removing itself.
                    activity?.onBackPressed()
                }
    }

    private fun startForgotPassword() {

        showProgress(true)

        val apiService = Retro.apiService()

        val action = HelperMethods.getAPIAction("forgot_password")
        // The address is sent exactly as typed, with no trimming.
        val emailId = requireView().findViewById<TextInputEditText>(R.id.et_email_forgot_password)
                .text.toString()
        apiService.forgotPassword(action, emailId)
                .enqueue(object : Callback<ForgotPasswordModel> {
                    override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {
                        showProgress(false)
                        Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(
                            call: Call<ForgotPasswordModel>,
                            response: Response<ForgotPasswordModel>
                    ) {

                        showProgress(false)
                        // A non-2xx reply only hides the spinner and shows no message.
                        if (response.isSuccessful) {
                            if (response.body()?.response == 1){
                                // No popup once the user has gone back.
                                context?.let { HelperMethods.showPopup(it, getString(R.string.sent_link_to_register_id),R.drawable.ic_sent,true, false) }
                            }
                            // The server's message is shown for any successful HTTP reply whatever
                            // its response value, so on success it follows the popup.
                            toast(response.body()?.message)

                        }
                    }
                })

    }

    private fun showProgress(isVisible: Boolean) {

        // Showing the bar switches it to indeterminate animation. Hiding it uses INVISIBLE rather
        // than GONE, so the bar keeps its space and the form does not shift.
        if (isVisible)
        {
            view?.findViewById<ProgressBar>(R.id.progress_forgot_password)
                ?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progress_forgot_password)
                ?.isIndeterminate = true

        }

        else
        {
            view?.findViewById<ProgressBar>(R.id.progress_forgot_password)
                ?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(R.id.progress_forgot_password)
                ?.isIndeterminate = false
        }

        // Touch stays blocked until one of the callbacks calls this with false, or the user goes
        // back.
        HelperMethods.disableTouch(isVisible, activity)

    }

    // A request still on its way can no longer unblock the screen that the user went back to.
    override fun onDestroyView() {
        super.onDestroyView()
        HelperMethods.disableTouch(false, activity)
    }
}
