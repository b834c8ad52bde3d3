/*
 * Collects the second signup step (country, state, city, postal code, address lines, service
 * level, password and a CV link) and posts it with the registration id taken from the fragment
 * arguments. The location pickers form a chain: the country list is fetched once and cached,
 * states are fetched for the chosen country and cities for the chosen state on every tap. Each
 * fetch opens a searchable popup, and a pick there stores the matching id and clears the fields
 * that depend on it. Every network call shows a progress bar and passes the same flag to
 * HelperMethods.disableTouch until its callback runs.
 */
package com.dw.digife.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dw.digife.R
import com.dw.digife.adapters.ListsAdapter
import com.dw.digife.api.Retro
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.HelperMethods
import com.dw.digife.helpers.toast
import com.dw.digife.interfaces.OnItemClick
import com.dw.digife.models.CityListModel
import com.dw.digife.models.CountryListModel
import com.dw.digife.models.RegistrationModel2
import com.dw.digife.models.ServiceLevelModel
import com.dw.digife.models.StateListmodel

import kotlinx.android.synthetic.main.fragment_signup_address.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the picked ids and the fetched name lists between taps, so the popups, the validation and
 * the final request all read the same state.
 */
class SignupAddress : Fragment() {


    /**
     * Set in onViewCreated from the arguments and sent back as a string both in the step-2 request
     * and to the next fragment.
     */
    var registrationId :Int=0
    val PDFCODE = 8634
    /**
     * Holds the picked service name itself, because the service popup has no separate id list.
     */
    var serviceId = ""
    /**
     * Parallel to countryListId: the name at index i belongs to the id at index i, and
     * handlePopupClick relies on that pairing.
     */
    private var countryList = ArrayList<String>()
    private var countryListId = ArrayList<String>()
    /**
     * Stays empty until a country is picked; the state field refuses to load while it is empty.
     */
    private var countryId = ""
    private var stateList = ArrayList<String>()
    private var stateListId = ArrayList<String>()
    /**
     * Reset to empty whenever a new country is picked, which blocks the city field until a state
     * is chosen again.
     */
    private var stateId = ""
    private var cityList = ArrayList<String>()
    private var cityListId = ArrayList<String>()
    private var cityId = ""
    /**
     * Cached after the first successful fetch, like the country list.
     */
    private var serviceList = ArrayList<String>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signup_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be created with an arguments bundle; getInt returns 0 when the key is
        // absent, while a missing bundle throws here.
        registrationId=arguments?.getInt(Constants.REGISTRATION_ID)!!
        Log.d("SignupAddress",registrationId.toString())

        clickEvents()
    }

    // register all the clickEvents
    private fun clickEvents() {
        btn_signup_address.setOnClickListener {
            checkValidations()
        }

        iv_back_signup_address.setOnClickListener {
            // Back recreates the whole activity instead of popping a fragment.
            requireActivity().recreate()
        }

        et_country_address.setOnClickListener {
            // An empty list means no successful fetch yet, so only the first tap (or taps after a
            // failed fetch) hits the network.
            if (countryList.isEmpty()){
                getCountries()
            } else {
                popupList(countryList, Constants.COUNTRY)
            }
        }

        et_state_address.setOnClickListener {
            // States depend on the chosen country, so they are fetched again on every tap rather
            // than cached.
            if (countryId.isEmpty()) {
                toast(this, getString(R.string.select_your_country_first))
            } else getState()
        }

        et_city_address.setOnClickListener {
            if (stateId.isEmpty()) {
                toast(this,getString(R.string.select_your_state_first))
            } else getCity()
        }

        et_service_address.setOnClickListener {
            if (serviceList.isEmpty()){
                getServiceLevel()
            } else {
                popupList(serviceList, Constants.SERVICE)
            }
        }
    }

    private fun checkValidations() {
        when {
            // Checks run top to bottom and only the first failure is shown; with both city and
            // postal code empty, only the select_city message appears.
            et_country_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.select_country))
            }
            et_state_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.select_state))
            }
            et_city_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.select_city))
            }
            et_postal_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.enter_postal_code))
            }
            et_address1_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.enter_address_line_1))
            }
            et_service_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.select_your_service))
            }
            et_password_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.enter_password))
            }
            // Reached only when the password is non-empty; "abcde" (5 characters) is rejected and
            // any 6 characters pass.
            et_password_address.text.toString().length < 6 -> {
                toast(this,getString(R.string.password_limit_6_digits))
            }
            et_cnfPassword_address.text.toString().isEmpty() -> {
                toast(this,getString(R.string.confirm_your_password))
            }
            et_cnfPassword_address.text.toString() != et_password_address.text.toString() -> {
                toast(this,getString(R.string.both_password_should_same))
            }
            // A missing view and empty text both count as no CV link.
            et_link_signup?.text.isNullOrEmpty() -> {
                toast(this,getString(R.string.please_select_your_cv))
            }
            else -> {
                completeRegistration()
            }
        }
    }

    private fun completeRegistration() {
        showProgress(true)
        // Country, state and city go out as ids from the pickers, not as the visible text, while
        // the service goes out as its name.
        Retro.apiService().registrationStep2(HelperMethods.getAPIAction("registration_step2"),
                countryId, stateId, cityId,
                et_postal_address.text.toString(),
                et_address1_address.text.toString(),
                et_address2_address.text.toString(),
                serviceId,
                et_password_address.text.toString(),
                et_cnfPassword_address.text.toString(),
                et_link_signup?.text.toString(),
            registrationId.toString()
        ).enqueue(object :Callback<RegistrationModel2>{
            override fun onFailure(call: Call<RegistrationModel2>, t: Throwable) {
                showProgress(false)
                // Network or parsing failures show the throwable's message directly.
                Toast.makeText(context,t.message,Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<RegistrationModel2>, response: Response<RegistrationModel2>) {
                showProgress(false)
                if (response.isSuccessful){


                    // Only response 1 moves on; any other value keeps the user here with the
                    // server message.
                    if (response.body()?.response==1){
                        val selectLocation= SelectLocation()
                        val bundle=Bundle()
                        bundle.putBoolean(Constants.SIGNUP_LOCATION,true)
                        bundle.putString(Constants.REGISTRATION_ID,registrationId.toString())
                        selectLocation.arguments=bundle

                        // The transaction is committed without addToBackStack, so back from the
                        // next screen does not return to this form.
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.frame_login,selectLocation)?.commit()
                    }


                    // Runs for every successful HTTP response, so the server message is shown on
                    // both success and rejection.
                    toast(this@SignupAddress,response.body()?.message)
                }
            }
        })
    }

    /**
     * Used for the final submit and hides with INVISIBLE, keeping the bar's layout space.
     */
    private fun showProgress(isVisible: Boolean) {
        if (isVisible) {
            progress_signup_address?.visibility = View.VISIBLE
            progress_signup_address?.isIndeterminate = true
        } else {
            progress_signup_address?.visibility = View.INVISIBLE
            progress_signup_address?.isIndeterminate = false
        }
        HelperMethods.disableTouch(isVisible,activity)
    }

    // list popup to show all the details when user click on edit text
    private fun popupList(list: ArrayList<String>, type: String) {
        // Declared before the click listeners so they can capture it; it is assigned at create
        // time, before any item can be tapped.
        var dialog : AlertDialog? = null

        // A list that comes after the user left has no screen to pop up on.
        val builder = AlertDialog.Builder(activity ?: return)
        val view = layoutInflater.inflate(R.layout.popup_lists, null)
        val recView = view.findViewById<RecyclerView>(R.id.rec_popup_list)

        val onClick=object : OnItemClick {
            override fun onItemClick(content: String, pos: Int) {
                // indexOf maps the picked text back to its position in the full list, keeping the
                // id lookup correct; with duplicate names the first match wins.
                handlePopupClick(type, list.indexOf(content), content, dialog)
            }
        }

        // create the Adapter for customized Layout
        val adapter = ListsAdapter(
            this.context ?: throw NullPointerException(),
            list, onClick )

        // Set the Adapter and layout for Recycler
        recView.adapter = adapter
        recView.layoutManager = LinearLayoutManager(activity)

        val searchView = view.findViewById<EditText>(R.id.searchView)
        searchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke swaps in a fresh adapter over the filtered list; clearing the
                // search restores the original full-list adapter.
                recView.adapter = null
                if (searchView.text.toString().isNotEmpty()) {  // checks whether edit text is not empty
                    // create the Adapter for customized Layout
                    val adapter2 = ListsAdapter(
                        context ?: throw NullPointerException(),
                        filterData(searchView.text.toString(), list),
                        object :OnItemClick{
                            override fun onItemClick(content: String, pos: Int) {
                                // The position in the filtered list is ignored for the same reason
                                // as above: ids are indexed against the full list.
                                handlePopupClick(type,list.indexOf(content),content,dialog)
                            }
                        })

                    // Set the Adapter and layout for Recycler
                    recView.adapter = adapter2
                } else recView.adapter = adapter

            }
        })

        builder.setView(view)
        dialog = builder.create()
        dialog.show()
    }

    /** This Method will handle and check the item click from
     *  popup and set the data accordingly */
    internal fun handlePopupClick(type: String, index: Int, content: String, dialog: AlertDialog?) {

        when (type) {
            Constants.COUNTRY -> {
                // The content always comes from the list just shown, so indexOf finds it and the
                // index matches the parallel id list.
                countryId = countryListId[index]
                et_country_address.setText(content)
                // Picking a country clears state and city so an old state or city id cannot be
                // submitted with the new country.
                et_state_address.setText("")
                stateId = ""
                et_city_address.setText("")
                cityId = ""
            }
            Constants.STATE -> {
                // Picking a state clears only the city, since the country stays valid.
                stateId = stateListId[index]
                et_state_address.setText(content)
                et_city_address.setText("")
                cityId = ""
            }
            Constants.CITY -> {
                cityId = cityListId[index]
                et_city_address.setText(content)
            }
            Constants.SERVICE ->{
                // The service name serves as its id.
                serviceId = content
                et_service_address.setText(content)
            }
        }
        // The dialog closes after every pick, whatever the type.
        dialog?.dismiss()
    }

    // simple filter method to check on the basis of search
    fun filterData(text: String, list: ArrayList<String>): ArrayList<String> {
        val newList = ArrayList<String>()
        for (string in list)
            // A case-insensitive substring match: "ind" keeps "India" and "Indonesia" but not
            // "Canada". Both sides use the default-locale lowercase.
            if (string.toLowerCase().contains(text.toLowerCase())) {
                newList.add(string)
            }
        return newList
    }


    // get the service Level from server
    private fun getServiceLevel() {
        showListProgress(true)
        Retro.apiService().getServiceLevel()
            .enqueue(object : Callback<ServiceLevelModel> {
                override fun onFailure(call: Call<ServiceLevelModel>, t: Throwable) {
                    // Failures only hide the bar; the user sees no message and can tap again to
                    // retry.
                    showListProgress(false)

                }

                override fun onResponse(call: Call<ServiceLevelModel>, response: Response<ServiceLevelModel>) {
                    showListProgress(false)

                    if (response.isSuccessful) {
                        // The popup opens only when the body reports response 1; other values
                        // leave the list empty so the next tap fetches again.
                        if (response.body()?.response == 1) {
                            serviceList = response.body()?.data as ArrayList<String>
                            popupList(serviceList, Constants.SERVICE)
                        }
                    }
                }
            })
    }


    /** Get all the available Country list from API */


    private fun getCountries() {
        showListProgress(true)
        Retro.apiService().getCountries().enqueue(object : Callback<CountryListModel> {
            override fun onFailure(call: Call<CountryListModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(call: Call<CountryListModel>, response: Response<CountryListModel>) {
                showListProgress(false)
                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        // Names and ids arrive as separate lists and are stored in the same order,
                        // which keeps the index pairing used by handlePopupClick.
                        countryList = response.body()?.countries_name as ArrayList<String>
                        countryListId = response.body()?.countries_id as ArrayList<String>
                        popupList(countryList, Constants.COUNTRY)
                    }
                }
            }
        })
    }


    /** Get all the available State list from API */

    private fun getState() {
        showListProgress(true)
        // Each call replaces the stored state lists with those for the current countryId.
        Retro.apiService().getState(countryId).enqueue(object : Callback<StateListmodel> {
            override fun onFailure(call: Call<StateListmodel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(call: Call<StateListmodel>, response: Response<StateListmodel>) {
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


    /** Get all the available City list from API */

    private fun getCity() {
        showListProgress(true)
        // Uses the current stateId; the click handler only allows this once a state is picked.
        Retro.apiService().getCity(stateId).enqueue(object : Callback<CityListModel> {
            override fun onFailure(call: Call<CityListModel>, t: Throwable) {
                showListProgress(false)
            }

            override fun onResponse(call: Call<CityListModel>, response: Response<CityListModel>) {
                showListProgress(false)

                if (response.isSuccessful) {
                    if (response.body()?.response == 1) {
                        // Any exception while reading the lists or opening the popup shows the
                        // city_data_not_available message instead of the picker.
                        try {
                            cityList = response.body()?.city_name as ArrayList<String>
                            cityListId = response.body()?.city_id as ArrayList<String>
                            popupList(cityList, Constants.CITY)
                        } catch (e: Exception) {
                            toast(this@SignupAddress,getString(R.string.city_data_not_available))
                            Log.d("SignupAddress", e.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * Used for the list fetches and hides with GONE, unlike the submit bar, so the bar takes no
     * layout space when hidden.
     */
    private fun showListProgress(isVisible: Boolean) {
        if (isVisible) pb_signup_address?.visibility = View.VISIBLE
        else pb_signup_address?.visibility = View.GONE

        HelperMethods.disableTouch(isVisible,activity)
    }





}
