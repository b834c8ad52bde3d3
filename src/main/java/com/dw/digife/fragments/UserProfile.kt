/*
 * Shows the signed-in user's profile from the session and lets them edit it and send it as a
 * multipart request. Fields open read-only. Tapping edit makes the text fields focusable, shows
 * the update button and photo picker, and re-attaches the click handlers that open pick-list
 * dialogs. Country, state and city lists come from the API with parallel name and id lists.
 * Picking one stores the id at the name's index and clears the levels below it. A cropped photo is
 * kept as a multipart part and sent with the text fields in editProfile, and a successful save
 * refreshes the stored user data.
 */
package com.dw.digife.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dw.digife.R
import com.dw.digife.adapters.ListsAdapter
import com.dw.digife.api.Retro
import com.dw.digife.helpers.FileUtils
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.SessionManager
import com.dw.digife.helpers.toMultipartBody
import com.dw.digife.helpers.toast
import com.dw.digife.interfaces.OnItemClick
import com.dw.digife.models.CityListModel
import com.dw.digife.models.CountryListModel
import com.dw.digife.models.ForgotPasswordModel
import com.dw.digife.models.ServiceLevelModel
import com.dw.digife.models.StateListmodel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File

import kotlinx.android.synthetic.main.fragment_user_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps a string as a text/plain request body for multipart fields; a null receiver returns null
 * instead of a body.
 */
fun String?.toRequestBody(): RequestBody? {
    if (this == null) {
        return null
    }
    return RequestBody.create(MediaType.parse("text/plain"), this)
}

class UserProfile : Fragment() {
    /**
     * Request code for a picked document, compared in onActivityResult.
     */
    val PDFCODE = 6788
    /**
     * Cropped photo as a profile_picture part; stays null until an image is cropped and is passed
     * as is to editProfile.
     */
    private var profileImageMultipart: MultipartBody.Part? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    /**
     * Order matters: clickEvents attaches the pick-list handlers and changeEditFocus(false) then
     * removes them, so the screen opens read-only.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setData()
        clickEvents()
        changeEditFocus(false)
    }

    private fun clickEvents() {
        tv_edit_profile.setOnClickListener {
            changeEditFocus(true)
        }
        btn_update_profile.setOnClickListener {
            checkValidations()
        }
        // Opens the cropper with guidelines only when storage permission is present; its result
        // comes back to this fragment's onActivityResult.
        rl_change_thumb_profile.setOnClickListener {
            if (HelperMethods.storagePermission(context!!)) {
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                    .start(context!!, this@UserProfile)
            }
        }
        iv_back_profile.setOnClickListener {
            activity?.onBackPressed()
        }
        // Countries and service levels are fetched once and reused from memory, while states and
        // cities are fetched on every tap because they depend on the current parent id.
        et_country_profile.setOnClickListener {
            if (countryList.isEmpty())
                getCountries()
            else
                popupList(countryList, Constants.COUNTRY)
        }
        et_state_profile.setOnClickListener {
            // countryId starts from the session and changes on a country pick, so empty means
            // there is nothing to look states up for.
            if (countryId.isEmpty())
                toast("Please select your country first")
            else
                getState()
        }
        et_city_profile.setOnClickListener {
            // stateId is cleared when a new country is picked, so cities require a fresh state
            // pick after that.
            if (stateId.isEmpty())
                toast("Please select your state first")
            else
                getCity()
        }
        et_service_profile.setOnClickListener {
            if (serviceList.isEmpty())
                getServiceLevel()
            else
                popupList(serviceList, Constants.SERVICE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled pick or crop leaves the previous photo
        // and part in place.
        if (resultCode == Activity.RESULT_OK && requestCode == PDFCODE) {
            val uri = data!!.data
            File(FileUtils.getPath(context, uri))
        } else if (resultCode == Activity.RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            val resultUri = result.uri
            // A null crop URI keeps the previous image and multipart part.
            if (resultUri != null) {
                // The file at the URI's path becomes a JPEG part, and the preview loads from the
                // same URI.
                profileImageMultipart =
                    File(resultUri.path).toMultipartBody("profile_picture", "image/jpg")
                Glide.with(context!!).load(resultUri).into(iv_user_profile)
            }
        }
    }

    private fun checkValidations() {
        if (et_firstname_profile.text!!.isEmpty()) {
            toast(getString(R.string.enter_first_name))
        } else if (et_lastname_profile.text!!.isEmpty()) {
            toast(getString(R.string.enter_last_name))
        } else if (et_email_profile.text!!.isEmpty()) {
            toast(getString(R.string.enter_email_address))
        } else if (HelperMethods.isValidEmail(et_email_profile.text.toString())) {
            toast(getString(R.string.enter_valid_email_address))
        } else if (et_mobile_profile.text.toString().isEmpty()) {
            toast(getString(R.string.enter_mobile_number))
        } else if (et_mobile_profile.text.toString().length < 10) {
            toast(getString(R.string.enter_valid_mobile_number))
        } else if (et_country_profile.text.toString().isEmpty()) {
            toast(getString(R.string.select_country))
        } else if (et_state_profile.text.toString().isEmpty()) {
            toast(getString(R.string.select_state))
        } else if (et_city_profile.text.toString().isEmpty()) {
            toast(getString(R.string.select_city))
        } else if (et_postal_profile.text.toString().isEmpty()) {
            toast(getString(R.string.enter_postal_code))
        } else if (et_address1_profile.text.toString().isEmpty()) {
            toast(getString(R.string.enter_address_line_1))
        } else if (et_link_user_profile.text.toString().isEmpty()) {
            toast(getString(R.string.please_select_your_cv))
        } else if (et_service_profile.text.toString().isEmpty()) {
            toast(getString(R.string.select_your_service))
        } else
            editProfile()
    }

    /**
     * Read-only mode makes the text fields non-focusable and detaches the pick-list listeners;
     * edit mode sets focusable-in-touch-mode and calls clickEvents to attach them again. Email
     * focus is not changed in either mode.
     */
    private fun changeEditFocus(editable: Boolean) {
        if (!editable) {
            btn_update_profile.visibility = View.GONE
            rl_change_thumb_profile.visibility = View.GONE
            tv_edit_profile.visibility = View.VISIBLE
            et_firstname_profile.isFocusable = editable
            et_lastname_profile.isFocusable = editable
            et_mobile_profile.isFocusable = editable
            et_postal_profile.isFocusable = editable
            et_address1_profile.isFocusable = editable
            et_address2_profile.isFocusable = editable
            et_link_user_profile.isFocusable = editable
            et_country_profile.setOnClickListener(null)
            et_state_profile.setOnClickListener(null)
            et_city_profile.setOnClickListener(null)
            et_service_profile.setOnClickListener(null)
        } else {
            btn_update_profile.visibility = View.VISIBLE
            rl_change_thumb_profile.visibility = View.VISIBLE
            tv_edit_profile.visibility = View.GONE
            et_firstname_profile.isFocusableInTouchMode = editable
            et_lastname_profile.isFocusableInTouchMode = editable
            et_mobile_profile.isFocusableInTouchMode = editable
            et_postal_profile.isFocusableInTouchMode = editable
            et_address1_profile.isFocusableInTouchMode = editable
            et_address2_profile.isFocusableInTouchMode = editable
            et_link_user_profile.isFocusableInTouchMode = editable
            // Also sets the edit, update, photo and back listeners again, replacing the existing
            // ones.
            clickEvents()
        }
    }

    /**
     * Fills the fields and the parent ids from the stored user model, so state and city lists work
     * without picking again. The !! on country_id throws when no user model is stored.
     */
    private fun setData() {
        val userModel = SessionManager.getInstance(context!!)?.userModel
        et_firstname_profile.setText(userModel?.first_name)
        et_lastname_profile.setText(userModel?.last_name)
        et_email_profile.setText(userModel?.email)
        et_mobile_profile.setText(userModel?.mobile_number)
        et_country_profile.setText(userModel?.country_name)
        countryId = userModel?.country_id!!
        et_state_profile.setText(userModel.state_name)
        stateId = userModel.state_id
        et_city_profile.setText(userModel.city_name)
        cityId = userModel.city_id
        et_postal_profile.setText(userModel.postal_code)
        et_address1_profile.setText(userModel.address1)
        et_address2_profile.setText(userModel.address2)
        et_service_profile.setText(userModel.service_level)
        et_link_user_profile.setText(userModel.portfolio_url)

        // The placeholder shows until the stored profile image has loaded.
        Glide.with(context!!).load(userModel.profile_image)
            .placeholder(R.drawable.demo_profile)
            .into(iv_user_profile)
    }

    /**
     * Searchable list dialog. A pick maps back through indexOf in the full list, so a filtered row
     * still selects the matching id; with duplicate names indexOf gives the first match.
     */
    private fun popupList(list: ArrayList<String>, type: String) {
        // A list that comes after the user left has no screen to pop up on.
        val builder = AlertDialog.Builder(activity ?: return)
        // Declared before the adapters so their click callbacks can dismiss it; it is assigned
        // after create, before the dialog is shown and any row can be tapped.
        var alertDialog: AlertDialog? = null
        val dialogView = layoutInflater.inflate(R.layout.popup_lists, null)
        val recPopup = dialogView.findViewById<RecyclerView>(R.id.rec_popup_list)
        val listsAdapter =
            ListsAdapter(
                context!!,
                list,
                object : OnItemClick { // To handle click on popup item from fragment.
                    override fun onItemClick(name: String, position: Int) {
                        handlePopupClick(type, list.indexOf(name), name, alertDialog)
                    }
                })
        recPopup.adapter = listsAdapter
        recPopup.layoutManager = LinearLayoutManager(activity)
        val searchView = dialogView.findViewById<EditText>(R.id.searchView)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each text change builds a new adapter over a filtered copy, and empty text puts
                // back the original adapter.
                recPopup.adapter = null
                if (searchView.text.toString().isNotEmpty()) {
                    val filterList = filterData(searchView.text.toString(), list)
                    recPopup.adapter =
                        ListsAdapter(
                            context!!,
                            filterList,
                            object :
                                OnItemClick { // To handle click on popup item from fragment.
                                override fun onItemClick(name: String, position: Int) {
                                    handlePopupClick(
                                        type,
                                        list.indexOf(name),
                                        name,
                                        alertDialog
                                    )
                                }
                            })
                } else {
                    recPopup.adapter = listsAdapter
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {}
        })

        builder.setView(dialogView)

        // Assigning here makes the dialog visible to the click callbacks that capture alertDialog.
        alertDialog = builder.create()

        alertDialog.show()
    }

    /**
     * Name and id lists are parallel: the same index in each refers to one entry, which
     * handlePopupClick relies on.
     */
    private var countryList = ArrayList<String>()
    private var countryListId = ArrayList<String>()
    private var countryId = ""

    private var stateList = ArrayList<String>()
    private var stateListId = ArrayList<String>()
    private var stateId = ""

    private var cityList = ArrayList<String>()
    private var cityListId = ArrayList<String>()
    private var cityId = ""

    /**
     * Services keep names only, so a pick sets just the text, and editProfile sends that text.
     */
    private var serviceList = ArrayList<String>()

    /**
     * Stores the id at the picked index and clears every level below it: a new country clears
     * state and city, a new state clears city. E.g. picking the third country sets countryId to
     * countryListId[2] and empties both lower fields.
     */
    internal fun handlePopupClick(
        type: String,
        index: Int,
        data: String,
        alertDialog: AlertDialog?
    ) {
        if (type.equals(Constants.COUNTRY)) {
            countryId = countryListId.get(index)
            et_country_profile.setText(data)

            et_state_profile.setText("")
            stateId = ""
            et_city_profile.setText("")
            cityId = ""
        } else if (type.equals(Constants.STATE)) {
            stateId = stateListId.get(index)
            et_state_profile.setText(data)

            et_city_profile.setText("")
            cityId = ""
        } else if (type.equals(Constants.CITY)) {
            cityId = cityListId.get(index)
            et_city_profile.setText(data)
        } else if (type.equals(Constants.SERVICE)) {
            et_service_profile.setText(data)
        }
        // Every pick closes the dialog, including a service pick, which only sets text.
        alertDialog?.dismiss()
    }

    /**
     * Case-insensitive substring match that keeps list order; e.g. "in" keeps "India" and "Spain"
     * and drops "Peru".
     */
    fun filterData(text: String, list: ArrayList<String>): ArrayList<String> {
        val filteredNames: ArrayList<String> = ArrayList()
        //looping through existing elements
        for (s in list) {
            //if the existing elements contains the search input
            if (s.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredNames.add(s)
            }
        }
        return filteredNames
    }

    /**
     * On code 1 it caches the list and opens the picker; any other outcome only hides the
     * progress.
     */
    private fun getServiceLevel() {
        showListProgress(true)
        Retro.apiService().getServiceLevel().enqueue(object : Callback<ServiceLevelModel> {
            override fun onFailure(call: Call<ServiceLevelModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(
                call: Call<ServiceLevelModel>,
                response: Response<ServiceLevelModel>
            ) {
                showListProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        // The cast throws if data is null.
                        serviceList = response.body()?.data as ArrayList<String>
                        popupList(serviceList, Constants.SERVICE)
                    }
                }
            }
        })
    }

    private fun getCountries() {
        showListProgress(true)
        Retro.apiService().getCountries().enqueue(object : Callback<CountryListModel> {
            override fun onFailure(call: Call<CountryListModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(
                call: Call<CountryListModel>,
                response: Response<CountryListModel>
            ) {
                showListProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        // Names and ids come from separate arrays and are treated as aligned by
                        // index.
                        countryList = response.body()?.countries_name as ArrayList<String>
                        countryListId = response.body()?.countries_id as ArrayList<String>
                        popupList(countryList, Constants.COUNTRY)
                    }
                }
            }
        })
    }

    private fun getState() {
        showListProgress(true)
        // Uses the current countryId, so the results follow the latest country pick.
        Retro.apiService().getState(countryId).enqueue(object : Callback<StateListmodel> {
            override fun onFailure(call: Call<StateListmodel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(
                call: Call<StateListmodel>,
                response: Response<StateListmodel>
            ) {
                showListProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        stateList = response.body()?.state_name as ArrayList<String>
                        stateListId = response.body()?.state_id as ArrayList<String>
                        popupList(stateList, Constants.STATE)
                    }
                }
            }
        })
    }

    private fun getCity() {
        showListProgress(true)
        // Uses the current stateId, which is set by the session or by a state pick.
        Retro.apiService().getCity(stateId).enqueue(object : Callback<CityListModel> {
            override fun onFailure(call: Call<CityListModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(call: Call<CityListModel>, response: Response<CityListModel>) {
                showListProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        // The casts throw when the reply has no city arrays, and the catch turns
                        // that into a toast instead of a crash.
                        try {
                            cityList = response.body()?.city_name as ArrayList<String>
                            cityListId = response.body()?.city_id as ArrayList<String>
                            popupList(cityList, Constants.CITY)
                        } catch (e: Exception) {
                            toast("City data not available")
                            Log.d("UserProfile", e.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * Shared by the list fetches and the save; the safe call skips the spinner once the view is
     * gone, while touch blocking still follows the flag.
     */
    private fun showListProgress(isVisible: Boolean) {
        if (isVisible) {
            pb_user_profile?.visibility = View.VISIBLE
        } else {
            pb_user_profile?.visibility = View.GONE
        }
        HelperMethods.disableTouch(isVisible, activity)
    }


    /**
     * Every text field is sent as a text/plain part. The !! after toRequestBody does not throw for
     * these non-null strings, but userId!! throws when no session user exists. The image part
     * stays null when no new photo was cropped.
     */
    private fun editProfile() {
        showListProgress(true)
        Retro.apiService().editProfile(
            SessionManager.getInstance(context!!)?.userId!!.toRequestBody()!!,
            et_firstname_profile.text.toString().toRequestBody()!!,
            et_lastname_profile.text.toString().toRequestBody()!!,
            et_email_profile.text.toString().toRequestBody()!!,
            et_mobile_profile.text.toString().toRequestBody()!!,
            countryId.toRequestBody()!!,
            stateId.toRequestBody()!!,
            cityId.toRequestBody()!!,
            et_address1_profile.text.toString().toRequestBody()!!,
            et_address2_profile.text.toString().toRequestBody()!!,
            et_postal_profile.text.toString().toRequestBody()!!,
            et_service_profile.text.toString().toRequestBody()!!,
            et_link_user_profile?.text.toString().toRequestBody()!!,
            profileImageMultipart
        ).enqueue(object : Callback<ForgotPasswordModel> {
            override fun onFailure(call: Call<ForgotPasswordModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(
                call: Call<ForgotPasswordModel>,
                response: Response<ForgotPasswordModel>
            ) {
                showListProgress(false)
                if (response.isSuccessful) {
                    // Fields stay editable when the code is not 1, so the user can correct them
                    // and submit again.
                    if (response.body()?.response == 1) {
                        // On success the stored user data is refreshed and the fields go back to
                        // read-only, while the user is still on the screen.
                        context?.let {
                            HelperMethods.getUserData(it, false)
                            changeEditFocus(false)
                        }
                    }
                }
                // The message is toasted whether or not the save succeeded.
                toast(response.body()?.message)
            }
        })
    }
}
