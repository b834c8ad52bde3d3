/*
 * First registration step: collects name, email and mobile number, checks them on the device, and
 * posts them to the registration_step1 action. When the server returns code 1, the returned
 * field_engineer_id goes into a bundle under REGISTRATION_ID, and SignupAddress replaces the
 * frame_login container. While the request runs, a spinner shows and touches are blocked through
 * HelperMethods.disableTouch. Both callbacks clear the block, and onDestroyView clears it as well.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.toast
import com.dw.digife.models.RegistrationModel1

import kotlinx.android.synthetic.main.fragment_sign_up.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUp : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * Listeners are set here because the synthetic view accessors need the inflated layout to
     * exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //(tv_signup_login) This view is used to go back to the login screen
        tv_signup_login.setOnClickListener {
            activity?.onBackPressed()
        }

        btn_next_signup.setOnClickListener {
            checkValidation()
        }
    }

    /**
     * Checks fields in order and returns at the first failing one with its own toast, so only one
     * message shows; startRegistration is reached only when no branch matches.
     */
    private fun checkValidation() {
        when {
            et_firstname_signup.text!!.isEmpty() -> {
                return toast(getString(R.string.enter_first_name))
            }
            et_lastname_signup.text!!.isEmpty() -> {
                return toast(getString(R.string.enter_last_name))
            }
            et_email_signup.text!!.isEmpty() -> {
                return toast(getString(R.string.enter_email_address))
            }
            HelperMethods.isValidEmail(et_email_signup.text.toString()) -> {
                return toast(getString(R.string.enter_valid_email_address))
            }
            et_mobile_signup.text.toString().isEmpty() -> {
                return toast(getString(R.string.enter_mobile_number))
            }
            // Length check only: 9 characters fails, 10 or 12 passes.
            et_mobile_signup.text.toString().length < 10 -> {
                return toast(getString(R.string.enter_valid_mobile_number))
            }
        }

        startRegistration()


    }


    /**
     * Field text is read again at send time, so the values sent are those on screen when Next was
     * tapped.
     */
    private fun startRegistration() {
        showProgress(true)

        val apiServices = Retro.apiService()

        // The first argument is the action name produced by getAPIAction for this step.
        apiServices.registrationStep1(
            HelperMethods.getAPIAction("registration_step1"),
            et_firstname_signup.text.toString(),
            et_lastname_signup.text.toString(),
            et_email_signup.text.toString(),
            et_mobile_signup.text.toString()
        ).enqueue(object : Callback<RegistrationModel1?> {
            // Network or parsing errors show the exception message as a long toast.
            override fun onFailure(call: Call<RegistrationModel1?>, t: Throwable) {
                showProgress(false)
                Toast.makeText(context, t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<RegistrationModel1?>,
                response: Response<RegistrationModel1?>
            ) {
                showProgress(false)
                // Non-2xx replies only clear the progress, with no message shown.
                if (response.isSuccessful) {

                    if (response.body()?.response == 1) {
                        Log.d("SignUp", response.toString())
                        val bundle = Bundle()
                        bundle.putInt(
                            Constants.REGISTRATION_ID,
                            response.body()?.field_engineer_id!!
                        )
                        val signupAddress = SignupAddress()
                        signupAddress.arguments = bundle
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.frame_login, signupAddress)?.commit()


                    }

                    // Toasted for every 2xx reply, including non-1 codes, so the server's reason
                    // for a rejection is shown.
                    toast(response.body()?.message)
                }
            }
        })
    }

    /**
     * INVISIBLE keeps the spinner's space in the layout; the safe calls skip it when a reply
     * arrives after the view is gone.
     */
    private fun showProgress(isVisible: Boolean) {
        if (isVisible) {
            progress_signup?.visibility = View.VISIBLE
            progress_signup?.isIndeterminate = true
        } else {
            progress_signup?.visibility = View.INVISIBLE
            progress_signup?.isIndeterminate = false
        }

        HelperMethods.disableTouch(isVisible, activity)
    }

    // A request still on its way can no longer unblock the screen that the user went back to.
    override fun onDestroyView() {
        super.onDestroyView()
        HelperMethods.disableTouch(false, activity)
    }

}
