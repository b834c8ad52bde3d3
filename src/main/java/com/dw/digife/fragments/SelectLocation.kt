/*
 * Gets one location reading and sends its latitude and longitude to the server, then leaves the
 * screen. Tapping the current-location row asks for fine location permission. Once it is granted,
 * checkForLocation checks that GPS is on; if not, it shows a dialog that can open system location
 * settings, and onResume runs the check again on return. currentLocation registers this fragment
 * as a network-provider listener, and the first onLocationChanged unregisters it and hands the
 * coordinates to saveLatLong. The signupLocation argument decides which id is sent and where the
 * screen goes afterwards.
 */
package com.dw.digife.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dw.digife.R
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.helpers.toast
import com.dw.digife.models.ForgotPasswordModel

import kotlinx.android.synthetic.main.fragment_select_location.view.*
import kotlinx.android.synthetic.main.popup_no_location.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectLocation : Fragment(), LocationListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    val PERMISSION_CODE = 8879
    /**
     * True during sign-up, where the id comes from the REGISTRATION_ID argument and leaving
     * replaces frame_login with LoginFragment; false uses the session user id and goes back
     * instead.
     */
    var signupLocation = true
    /**
     * Set while the user may be in system location settings, so onResume knows to repeat the GPS
     * check; checkForLocation clears it and sets it again only if GPS is still off.
     */
    private var isOpenSettings = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing key gives false, but the !! throws if the fragment has no arguments bundle at
        // all.
        signupLocation = arguments?.getBoolean(Constants.SIGNUP_LOCATION, false)!!

        view.rl_current_location.setOnClickListener {
            // Without permission the system prompt appears and the flow continues in
            // onRequestPermissionsResult; with it the GPS check runs at once.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_CODE)
            } else {
                checkForLocation()
            }
        }

        // Skips location entirely: same destination as after a successful save, but nothing is
        // sent.
        view.rl_select_location.setOnClickListener {
            if (signupLocation) {
                activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.frame_login, LoginFragment())?.commit()
            } else {
                activity?.onBackPressed()
            }

        }

    }

    /**
     * Stores the LocationManager in the lateinit field that currentLocation, onLocationChanged and
     * onDestroyView use, so this must run before any of them.
     */
    private fun checkForLocation() {
        isOpenSettings = false
        if (activity != null)
            locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The GPS provider's enabled state alone chooses between the settings dialog and
        // requesting updates.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOpenSettings = true
            buildAlertMessageNoGps()
        } else {

            currentLocation()

        }
    }

    private lateinit var locationManager: LocationManager

    /**
     * Reached only after the click handler or onRequestPermissionsResult has seen the permission
     * granted, hence the suppressed lint check.
     */
    @SuppressLint("MissingPermission")
    fun currentLocation() {
        // Swaps the row label for a spinner and blocks touches until the first update arrives in
        // onLocationChanged.
        currentLocationProgress(true)
        HelperMethods.disableTouch(true, activity)

        // requesting updates from the network provider
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0F, this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is read because one permission is requested; a denial does
        // nothing, so the user must tap again.
        if (requestCode == PERMISSION_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            checkForLocation()
        }

    }

    /**
     * Non-cancelable dialog: Yes opens location settings and sets isOpenSettings so onResume
     * repeats the check, No only closes it.
     */
    private fun buildAlertMessageNoGps() {

        val builder = AlertDialog.Builder(context!!)
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.popup_no_location, null)

        val yes = dialogView.tv_no_location_yes_btn
        val no = dialogView.tv_no_location_no_btn


        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()
        dialog.setCancelable(false)
        yes.setOnClickListener {
            isOpenSettings = true
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            dialog.dismiss()
        }

        no.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * Acts on the first update only: removing the listener stops further calls before the save
     * starts. A null location sends the text "null" for both values.
     */
    override fun onLocationChanged(location: Location?) {

        currentLocationProgress(false)
        HelperMethods.disableTouch(false, activity)
        locationManager.removeUpdates(this)
        saveLatLong(location?.latitude.toString(), location?.longitude.toString())
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

        currentLocationProgress(true)
        HelperMethods.disableTouch(false, activity)
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }

    // A fix that comes after the user left has no screen to show it on.
    override fun onDestroyView() {
        super.onDestroyView()
        if (::locationManager.isInitialized) locationManager.removeUpdates(this)
    }

    override fun onResume() {
        super.onResume()

        Log.d("SelectLocation",isOpenSettings.toString())

        // After returning from the settings screen the check runs again, and the dialog reappears
        // if GPS is still off.
        if (isOpenSettings) {
            checkForLocation()
        }
    }


    /**
     * Toggles spinner and label inside the current-location row and sets touch blocking to match;
     * requireView throws if the view is already gone.
     */
    private fun currentLocationProgress(isVisible: Boolean) {
        HelperMethods.disableTouch(isVisible, activity)

        if (isVisible) {
            requireView().pb_current_location.visibility = View.VISIBLE
            requireView().tv_current_location.visibility = View.GONE
        } else {
            requireView().pb_current_location.visibility = View.GONE
            requireView().tv_current_location.visibility = View.VISIBLE
        }
    }


    /**
     * Shows page-level progress and blocks touches until the save call returns.
     */
    private fun saveLatLong(latitude: String, longitude: String) {
        showProgress(true)

        val id = if (signupLocation)
            arguments?.getString(Constants.REGISTRATION_ID, "")
        else
            SessionManager.getInstance(context!!)?.userId

        Retro.apiService().saveLatLong(id!!, latitude, longitude)

            .enqueue(object : Callback<ForgotPasswordModel?> {

                override fun onResponse(
                    call: Call<ForgotPasswordModel?>,
                    response: Response<ForgotPasswordModel?>
                ) {
                    showProgress(false)

                    // Only response code 1 leaves the screen; the server message is toasted
                    // whatever the code.
                    if (response.body()?.response == 1) {
                        if (signupLocation)
                            activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.frame_login, LoginFragment())?.commit()
                        else
                            activity?.onBackPressed()
                    }

                    toast(response.body()?.message)

                }

                override fun onFailure(
                    call: Call<ForgotPasswordModel?>,
                    t: Throwable
                ) {
                    // Failure only hides progress, leaving the user on the screen to try again.
                    showProgress(false)


                }
            })
    }

    /**
     * The view? lookups skip the update when a reply arrives after the view is destroyed.
     */
    private fun showProgress(isVisible: Boolean) {
        HelperMethods.disableTouch(isVisible, activity)

        if (isVisible)
            view?.pb_select_location?.visibility = View.VISIBLE
        else
            view?.pb_select_location?.visibility = View.GONE
    }
}
