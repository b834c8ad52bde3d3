/*
 * Robolectric tests that drive the login-side screens as a user would, against the PHP server that
 * the rule starts for each test. Each test launches the app or a screen, types and clicks through
 * the shared helpers, then waits for a toast, dialog or next screen and checks what the server
 * wrote to its JSON file. Several tests leave a screen inside holdingAnswers, so replies arrive
 * only after it is gone and must neither crash nor leave the window blocking touches.
 */
package com.dw.digife

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.dw.digife.activities.LoginActivity
import com.dw.digife.activities.MainActivity
import com.dw.digife.fragments.ChangePassword
import com.dw.digife.fragments.SelectLocation
import com.dw.digife.fragments.SignupAddress
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in, forgot password, sign up, select location, change password and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * A fresh rule per test copies the seed data to a new temporary file and points the app at a
     * new port, so accounts created or passwords changed in one test never reach another.
     */
    @get:Rule val server = StandInServer()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Re-reads and parses the server's file on each call, so it reflects writes made since the
     * last check; first() throws NoSuchElementException when no engineer has that email.
     */
    private fun engineer(email: String) = com.google.gson.JsonParser().parse(server.stored()).asJsonObject
        .getAsJsonArray("engineers").map { it.asJsonObject }.first { it["email"].asString == email }

    @Test
    fun logInRefusesAWrongPasswordAndOpensTheMainScreenWithTheRightOne() {
        val login = launchApp()
        login.type(R.id.et_email_login, "alex@example.com")
        login.type(R.id.et_password_login, "wrong-password")
        login.click(R.id.btn_login)
        waitForToast("Invalid email or password")
        // Only a successful login finishes this screen, so it still being open shows the refused
        // password opened nothing.
        assertFalse(login.isFinishing)

        logIn()
        // The first name comes from the profile saved to the session after sign-in, so this also
        // proves the profile reached the session.
        assertEquals("Alex", SessionManager.getInstance(app).userModel!!.first_name)
    }

    @Test
    fun logInOutlivesItsScreenAndSaysWhenTheProfileCannotBeFetched() {
        // First case: the screen is destroyed while the sign-in reply is held back, so the late
        // reply has no screen to act on.
        val left = Robolectric.buildActivity(LoginActivity::class.java).setup()
        server.holdingAnswers {
            left.get().type(R.id.et_email_login, "alex@example.com")
            left.get().type(R.id.et_password_login, "secret123")
            left.get().click(R.id.btn_login)
            left.leave()
        }
        // nextStartedActivity is null because the destroyed screen started nothing when its late
        // reply came.
        assertNull(shadowOf(left.get()).nextStartedActivity)

        val login = launchApp()
        login.type(R.id.et_email_login, "alex@example.com")
        login.type(R.id.et_password_login, "secret123")
        login.click(R.id.btn_login)
        // The sign-in request is on its way; the profile request that follows finds no server.
        System.setProperty("digife.server", "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/")
        // Port 0 yields a free port whose socket is closed at once, so nothing listens there; the
        // toast starts with the connection failure's message and the screen stays open.
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to connect") == true }
        assertFalse(login.isFinishing)
    }

    @Test
    fun logInChecksItsFieldsInOrder() {
        // Each step adds one valid value so the click trips the next check: no email, a half-typed
        // email, no password, then a five-character password, one short of the six-character
        // minimum.
        val login = launchApp()
        login.expectChecks(R.id.btn_login,
            {} to "Please enter your email address",
            { login.type(R.id.et_email_login, "alex@") } to "Please enter a valid email address",
            { login.type(R.id.et_email_login, "alex@example.com") } to "Please enter your password",
            { login.type(R.id.et_password_login, "abc12") } to "Password must have at least 6 characters")
    }

    @Test
    fun forgotPasswordShowsThePopupForAKnownEmailThenGoesBack() {
        val login = launchApp() as AppCompatActivity
        login.click(R.id.tv_login_forgot_password)
        // The click only commits a fragment transaction; idling the main looper runs it so the
        // forgot-password fields exist before typing.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        login.type(R.id.et_email_forgot_password, "nobody@example.com")
        login.click(R.id.btn_send_password)
        // The server refuses an unknown email with this toast, and the same screen takes the next
        // attempt.
        waitForToast("Email not registered")

        login.type(R.id.et_email_forgot_password, "alex@example.com")
        login.click(R.id.btn_send_password)
        val popup = latestDialog()
        assertEquals("We have sent a link to your registered email", popup.findViewById<android.widget.TextView>(R.id.tv_custom_toast).text)
        // waitUntil keeps idling until the forgot-password screen is popped and the back stack is
        // empty; by then the popup must be closed too.
        waitUntil("the login screen") { login.supportFragmentManager.backStackEntryCount == 0 }
        assertFalse(popup.isShowing)

        login.click(R.id.tv_login_forgot_password)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        login.type(R.id.et_email_forgot_password, "alex@example.com")
        // Back is pressed while the reset request is held; once the reply comes the login form
        // must be shown and the window must take touches again.
        server.holdingAnswers {
            login.click(R.id.btn_send_password)
            login.onBackPressed()
        }
        assertTrue(login.shown(R.id.et_email_login) && login.touchable())
    }

    /** Sign-up step 1, up to step 2's screen for the new engineer. */
    private fun signUpStep1(login: AppCompatActivity): SignupAddress {
        // Fills step 1 for a new engineer and waits for the reply that swaps SignupAddress into
        // frame_login; the returned fragment carries the registration id the server gave.
        login.click(R.id.tv_login_signup)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        login.type(R.id.et_firstname_signup, "Robin")
        login.type(R.id.et_lastname_signup, "Kaur")
        login.type(R.id.et_email_signup, "robin@example.com")
        login.type(R.id.et_mobile_signup, "9000000001")
        login.click(R.id.btn_next_signup)
        waitUntil("step 2") { login.supportFragmentManager.findFragmentById(R.id.frame_login) is SignupAddress }
        return login.supportFragmentManager.findFragmentById(R.id.frame_login) as SignupAddress
    }

    @Test
    fun signUpRegistersTheEngineerWhoSavesALocationAndCanThenLogIn() {
        val login = launchApp() as AppCompatActivity
        val step2 = signUpStep1(login)
        // The id held by step 2 matches the id stored for the new engineer, so step 1 created the
        // record.
        assertEquals(engineer("robin@example.com")["id"].asString, step2.registrationId.toString())

        login.click(R.id.et_state_address)
        // The state picker refuses to open before a country is picked, and says so at the click
        // without waiting for the server.
        assertEquals("Please select your country first", ShadowToast.getTextOfLatestToast())
        login.click(R.id.et_country_address)
        // Typing the search text narrows the country list to the two names it matches, in list
        // order.
        assertEquals(listOf("India", "Indonesia"), pickerNames("ind"))
        pick("India", "ind")
        login.click(R.id.et_state_address)
        pick("Goa")
        login.click(R.id.et_city_address)
        // A state with no cities gives this toast instead of a picker, so a second state is picked
        // next.
        waitForToast("City data not available")
        login.click(R.id.et_state_address)
        pick("Maharashtra")
        login.click(R.id.et_city_address)
        pick("Pune")
        login.click(R.id.et_service_address)
        pick("Level 3 - Advanced")
        login.type(R.id.et_postal_address, "411001")
        login.type(R.id.et_address1_address, "7 FC Road")
        login.type(R.id.et_password_address, "robin123")
        login.type(R.id.et_cnfPassword_address, "robin123")
        login.type(R.id.et_link_signup, "https://example.com/robin")
        login.click(R.id.btn_signup_address)
        // Submitting step 2 moves on to SelectLocation only after the server has saved the
        // address.
        waitUntil("select location") { login.supportFragmentManager.findFragmentById(R.id.frame_login) is SelectLocation }
        val stored = engineer("robin@example.com")
        // The server stored the ids of the picked country, state and city, and the service level
        // as its text.
        assertEquals(listOf("1", "1", "2", "Level 3 - Advanced"),
            listOf("country_id", "state_id", "city_id", "service_level").map { stored[it].asString })

        // The position from the location manager is saved and the screen returns to login; the
        // latitude is stored as the double's text.
        login.sendPosition(18.5204, 73.8567)
        waitUntil("the login screen") { login.shown(R.id.et_email_login) }
        assertEquals("18.5204", engineer("robin@example.com")["latitude"].asString)

        login.type(R.id.et_email_login, "robin@example.com")
        login.type(R.id.et_password_login, "robin123")
        login.click(R.id.btn_login)
        // The new engineer logs in with the password set in step 2; a successful login finishes
        // this screen and starts MainActivity.
        waitUntil("the main screen") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpStepsCheckTheirFieldsInOrder() {
        // Built directly rather than through launchApp, keeping the controller so the activity can
        // be destroyed at the end.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = screen.get()
        login.click(R.id.tv_login_signup)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Each step fills one field so the click trips the next check; a six-digit mobile number
        // is refused, while the ten-digit one typed next lets the form reach the server.
        login.expectChecks(R.id.btn_next_signup,
            {} to "Please enter your first name",
            { login.type(R.id.et_firstname_signup, "Robin") } to "Please enter your last name",
            { login.type(R.id.et_lastname_signup, "Kaur") } to "Please enter your email address",
            { login.type(R.id.et_email_signup, "robin") } to "Please enter a valid email address",
            { login.type(R.id.et_email_signup, "alex@example.com") } to "Please enter your mobile number",
            { login.type(R.id.et_mobile_signup, "900000") } to "Please enter a valid mobile number")
        login.type(R.id.et_mobile_signup, "9000000001")
        login.click(R.id.btn_next_signup)
        // Only the server knows the email is taken, so this toast comes after a reply rather than
        // at the click.
        waitForToast("Email already registered")
        login.type(R.id.et_email_signup, "kim@example.com")
        // Step 1 is submitted with a free email and left with Back while held; afterwards the
        // login form must be shown and touchable again.
        server.holdingAnswers {
            login.click(R.id.btn_next_signup)
            login.onBackPressed()
        }
        assertTrue(login.shown(R.id.et_email_login) && login.touchable())

        // Goes through step 1 once more to reach the address screen for the checks below.
        signUpStep1(login)
        // The fields are typed rather than picked, since the checks only read their texts; the
        // last steps give a mismatched and then a matching confirmation.
        login.expectChecks(R.id.btn_signup_address,
            {} to "Please select your country",
            { login.type(R.id.et_country_address, "India") } to "Please select your state",
            { login.type(R.id.et_state_address, "Goa") } to "Please select your city",
            { login.type(R.id.et_city_address, "Panaji") } to "Please enter your postal code",
            { login.type(R.id.et_postal_address, "403001") } to "Please enter address line 1",
            { login.type(R.id.et_address1_address, "1 Beach Road") } to "Please select your service level",
            { login.type(R.id.et_service_address, "Level 1 - Basic") } to "Please enter a password",
            { login.type(R.id.et_password_address, "12345") } to "Password must have at least 6 characters",
            { login.type(R.id.et_password_address, "123456") } to "Please confirm your password",
            { login.type(R.id.et_cnfPassword_address, "123457") } to "Both passwords should be the same",
            { login.type(R.id.et_cnfPassword_address, "123456") } to "Please enter your portfolio link")
        login.type(R.id.et_link_signup, "https://example.com/robin")
        // Opens the country picker and submits while held, then destroys the activity; no
        // assertion follows, so the test fails only if the late replies throw.
        server.holdingAnswers {
            login.click(R.id.et_country_address)
            login.click(R.id.btn_signup_address)
            screen.leave()
        }
    }

    @Test
    fun selectLocationAsksToOpenTheSettingsWhenGpsIsOffAndCanBeSkipped() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // SelectLocation is placed straight into the login frame with the sign-up flag and a
        // registration id in its arguments.
        val screen = SelectLocation()
        screen.arguments = android.os.Bundle().apply {
            putBoolean(Constants.SIGNUP_LOCATION, true)
            putString(Constants.REGISTRATION_ID, "2")
        }
        activity.supportFragmentManager.beginTransaction().replace(R.id.frame_login, screen).commitNow()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is off although the permission is granted, so tapping current location shows the
        // dialog offering the settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        activity.click(R.id.rl_current_location)
        val dialog = latestDialog()
        dialog.findViewById<android.view.View>(R.id.tv_no_location_yes_btn).performClick()
        // The dialog's yes button starts the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Skipping the location returns to the login form and leaves the stored latitude at 0.
        activity.click(R.id.rl_select_location)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.shown(R.id.et_email_login))
        assertEquals("0", engineer("sam@example.com")["latitude"].asString)
    }

    @Test
    fun changePasswordRefusesAWrongOldPasswordAndChangesItWithTheRightOne() {
        logIn()
        // extra() opens ExtraActivity with the password heading, which shows ChangePassword in
        // frame_extra.
        val extra = extra(Constants.PASSWORD)
        assertTrue(extra.supportFragmentManager.findFragmentById(R.id.frame_extra) is ChangePassword)
        extra.type(R.id.et_old_change_password, "not-it-1")
        extra.type(R.id.et_new_change_password, "newpass1")
        extra.type(R.id.et_confirm_change_password, "newpass1")
        extra.click(R.id.btn_change_password)
        // The server refuses a wrong old password with this toast; the new and confirm fields keep
        // their text, so only the old one is retyped.
        waitForToast("Old password is incorrect")

        extra.type(R.id.et_old_change_password, "secret123")
        extra.click(R.id.btn_change_password)
        // Success shows a popup and then a toast, the server's file holds the new password, and
        // the screen then finishes.
        assertEquals("Password changed successfully", latestDialog().findViewById<android.widget.TextView>(R.id.tv_custom_toast).text)
        waitForToast("Password changed")
        assertEquals("newpass1", engineer("alex@example.com")["password"].asString)
        waitUntil("the account screen") { extra.isFinishing }

        val left = extraScreen(Constants.PASSWORD)
        left.get().type(R.id.et_old_change_password, "newpass1")
        left.get().type(R.id.et_new_change_password, "newpass2")
        left.get().type(R.id.et_confirm_change_password, "newpass2")
        // The change is submitted and the screen destroyed while held; the request still reaches
        // the server, which stores the second new password once it runs again.
        server.holdingAnswers {
            left.get().click(R.id.btn_change_password)
            left.leave()
        }
        waitUntil("the new password") { engineer("alex@example.com")["password"].asString == "newpass2" }
    }

    @Test
    fun changePasswordChecksItsFieldsInOrder() {
        logIn()
        val extra = extra(Constants.PASSWORD)
        // The steps trip each check in turn: no old password, a five-character one, no new
        // password, a five-character new one, no confirmation, then a confirmation that differs by
        // one letter.
        extra.expectChecks(R.id.btn_change_password,
            {} to "Please enter your old password",
            { extra.type(R.id.et_old_change_password, "12345") } to "Old password must have at least 6 characters",
            { extra.type(R.id.et_old_change_password, "secret123") } to "Please enter a new password",
            { extra.type(R.id.et_new_change_password, "abcde") } to "New password must have at least 6 characters",
            { extra.type(R.id.et_new_change_password, "abcdef") } to "Please confirm your password",
            { extra.type(R.id.et_confirm_change_password, "abcdeg") } to "New and confirm password must be the same")
    }

    @Test
    fun logOutClearsTheSessionAndBringsBackTheLoginScreen() {
        val main = logIn()
        // The account tab holds the logout entry; idling runs the tab's fragment transaction
        // before the click.
        main.click(R.id.rl_account_main)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.click(R.id.rl_logout_account)
        // logout() clears the stored id at once and starts LoginActivity from the application
        // context with CLEAR_TASK, so the intent is read from the application's shadow.
        assertNull(SessionManager.getInstance(app).userId)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // With no id left, a fresh launch stays on the login form instead of forwarding to
        // MainActivity.
        val again: Activity = launchApp()
        assertFalse(again.isFinishing)
        assertTrue(again.shown(R.id.et_email_login))
    }
}
