/*
 * A login screen that checks the email and password fields, sends a sign-in request and saves the
 * returned user id in SessionManager. After saving the id it calls HelperMethods.getUserData. The
 * forgot-password and sign-up screens are added on top of this one inside frame_login.
 * showProgress surrounds the network call, showing the spinner and blocking touch until a callback
 * arrives.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.helpers.toast
import com.dw.digife.models.LoginModel
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //  Forgot password
        requireView().findViewById<TextView>(R.id.tv_login_forgot_password).setOnClickListener {
            // Using add rather than replace keeps this fragment underneath, and addToBackStack
            // lets Back remove ForgotPassword and show the login form again.
            activity?.supportFragmentManager?.beginTransaction()?.add(R.id.frame_login,ForgotPassword())?.addToBackStack(null)?.commit()
        }
        //  Login Button clicked
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            checkValidations()
        }
        //  Signup text clicked
        requireView().findViewById<TextView>(R.id.tv_login_signup).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.add(R.id.frame_login, SignUp())?.addToBackStack(null)?.commit()
        }

    }

    private fun checkValidations() {

        // The branches are checked in order and only the first true one runs, so a single toast
        // appears. For example, an empty email together with a three-character password only
        // produces the enter-email message.
        when{

            requireView().findViewById<TextInputEditText>(R.id.et_email_login).text!!.isEmpty() ->{
                toast(getString(R.string.enter_email_address))
            }
            HelperMethods.isValidEmail(requireView().findViewById<TextInputEditText>(R.id.et_email_login).text.toString()) ->{
                toast(getString(R.string.enter_valid_email_address))
            }
            requireView().findViewById<TextInputEditText>(R.id.et_password_login).text!!.isEmpty() ->{
                toast(getString(R.string.please_enter_password))
            }
            // A password shorter than six characters is rejected: "abc12" (length 5) shows the
            // toast, while "abc123" goes on to startLogin.
            requireView().findViewById<TextInputEditText>(R.id.et_password_login).text.toString().length < 6 ->{
                toast(getString(R.string.enter_valid_password))
            }
            else->{
                startLogin()
            }
        }
    }

    private fun startLogin() {
        showProgress(true)
        // The action argument comes from HelperMethods.getAPIAction("signin"), and both fields are
        // read again at the moment the request is built.
        Retro.apiService().loginUser(HelperMethods.getAPIAction("signin"),
            requireView().findViewById<TextInputEditText>(R.id.et_email_login).text.toString() ,
            requireView().findViewById<TextInputEditText>(R.id.et_password_login).text.toString()).enqueue(object : Callback<LoginModel>{
            override fun onResponse(
                call: Call<LoginModel>,
                response: Response<LoginModel>
            ) {
                showProgress(false)
                if(response.isSuccessful){
                    if(response.body()!=null &&  response.body()?.response==1){
                        // The user id comes from the first element of `id` and is stored before
                        // `getUserData` is called, unless the user has left the screen.
                        context?.let {
                            SessionManager.getInstance(it)?.userId = response.body()?.id?.get(0).toString()
                            HelperMethods.getUserData(it,true)
                        }

                    }else{
                        // When the server answers with a response code other than 1, its own
                        // message is shown to the user as a toast.
                        toast(response.body()?.message)
                    }
                }
            }

            override fun onFailure(
                call: Call<LoginModel>,
                t: Throwable
            ) {
                showProgress(false)
                // A transport or conversion failure shows the throwable's message as a long toast,
                // after the spinner has been hidden.
                Toast.makeText(context,t.message,Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun showProgress(show:Boolean){
        if(show){
            view?.findViewById<ProgressBar>(R.id.progress_login)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.progress_login)?.isIndeterminate = true
        }else{
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the form does not
            // shift when loading ends; the indeterminate animation is switched off at the same
            // time.
            view?.findViewById<ProgressBar>(R.id.progress_login)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(R.id.progress_login)?.isIndeterminate = false
        }
        HelperMethods.disableTouch(show, activity)
    }

}
