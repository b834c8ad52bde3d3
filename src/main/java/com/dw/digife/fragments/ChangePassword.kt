/*
 * Checks the three password fields of a change-password screen and, once every check passes, sends
 * them to the server through Retro's API service along with the user id held by SessionManager.
 * The click listener runs the checks in a fixed order and stops at the first one that fails with a
 * toast, so each tap shows at most one message. showProgress(true) shows the spinner and blocks
 * touch before the request is queued. Each callback calls showProgress(false) before anything
 * else, so the screen is unblocked however the call ends.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.helpers.toast
import com.dw.digife.models.ForgotPasswordModel
import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePassword : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btn_change_password)
            .setOnClickListener {
                // The checks run old, then new, then confirm; for example, an old value of "abc"
                // has 3 characters and fails the length check with enter_valid_old_password before
                // the new field is read at all.
                if(view.findViewById<TextInputEditText>(R.id.et_old_change_password)
                    .text.toString().isEmpty())
                {
                    toast(getString(R.string.enter_old_password))
                }
                else if(view.findViewById<TextInputEditText>(R.id.et_old_change_password)
                        .text.toString().length < 6)
                {
                    toast(getString(R.string.enter_valid_old_password))
                }
                else if(view.findViewById<TextInputEditText>(R.id.et_new_change_password)
                        .text.toString().isEmpty())
                {
                    toast(getString(R.string.nter_new_password))
                }
                else if(view.findViewById<TextInputEditText>(R.id.et_new_change_password)
                        .text.toString().length < 6)
                {
                    toast(getString(R.string.new_password_limit_6_character))
                }
                else if(view.findViewById<TextInputEditText>(R.id.et_confirm_change_password)
                        .text.toString().isEmpty())
                {
                    toast(getString(R.string.confirm_your_password))
                }
                else if (view.findViewById<TextInputEditText>(R.id.et_confirm_change_password)
                        .text.toString() != view.findViewById<TextInputEditText>(R.id.et_new_change_password)
                        .text.toString())
                {
                    toast(getString(R.string.new_and_confirm_new_password_must_be_same))
                }
                else {
                    // This is reached only when old and new have at least 6 characters each and
                    // confirm equals new, so confirm also has at least 6.
                    changePassword()
                }
            }
    }

    private fun changePassword() {

        showProgress(true)
        val apiService = Retro.apiService()
        // HelperMethods builds the endpoint action from the reset_password key, and the reply is
        // parsed into the same ForgotPasswordModel that the forgot-password screen uses.
        val action = HelperMethods.getAPIAction("reset_password")
        val id = SessionManager.getInstance(context!!)?.userId
        // The fields are read again through requireView() instead of being passed in; this is
        // called only from the click listener, so the view exists at this point.
        val oldPassword = requireView().findViewById<TextInputEditText>(R.id.et_old_change_password)
            .text.toString()
        val newPassword = requireView().findViewById<TextInputEditText>(R.id.et_new_change_password)
            .text.toString()
        val confirmPassword = requireView().findViewById<TextInputEditText>(R.id.et_confirm_change_password)
            .text.toString()
        apiService.changePassword(action, id!!, oldPassword, newPassword,confirmPassword)
            .enqueue(object : Callback<ForgotPasswordModel>
            {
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
                    if(response.isSuccessful)
                    {
                        if (response.body()?.response == 1) {
                            // No popup once the user has left the screen.
                            context?.let { HelperMethods.showPopup(it, getString(R.string.password_change_success), R.drawable.ic_checmark, true, true) }
                        }

                        // The server's message is toasted whatever the response value is, so on
                        // success it appears alongside the popup.
                        toast(response.body()?.message)


                    }
                }
            })
    }

    private fun showProgress(isVisible: Boolean) {

        if (isVisible)
            view?.findViewById<ProgressBar>(R.id.pb_change_password)?.visibility = View.VISIBLE
        else
            view?.findViewById<ProgressBar>(R.id.pb_change_password)?.visibility = View.GONE

        // The same flag drives both the spinner and the touch lock: true blocks touch and false
        // releases it.
        HelperMethods.disableTouch(isVisible, activity)

    }




}
