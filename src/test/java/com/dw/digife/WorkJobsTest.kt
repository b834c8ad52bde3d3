/*
 * Robolectric tests of the signed-in screens. Each test logs in through the login screen against
 * the server the rule starts, and reads, sometimes rewrites, that server's JSON file. They cover
 * MainActivity's tabs, the job lists and their buttons, the notifications, the account entries and
 * the ExtraActivity screens, comparing what rows show, in layout order, with the seed data.
 * Leaving a screen inside holdingAnswers checks that replies arriving after the screen is gone
 * cause no crash.
 */
package com.dw.digife

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dw.digife.activities.ExtraActivity
import com.dw.digife.adapters.JobStatusAdapter
import com.dw.digife.activities.MainActivity
import com.dw.digife.fragments.PrivacyPolicy
import com.dw.digife.fragments.SelectLocation
import com.dw.digife.fragments.UserProfile
import com.dw.digife.helpers.Constants
import com.dw.digife.helpers.SessionManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The main tabs, job alerts, my jobs, notifications, account, privacy / terms and the profile. */
@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    @get:Rule val server = StandInServer()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Parses the server's file anew at each call so later writes are seen.
     */
    private fun stored() = JsonParser().parse(server.stored()).asJsonObject

    /**
     * Lays the list out on a phone-sized area and turns each row into the texts it shows, with
     * hints for empty fields, so rows compare as plain string lists.
     */
    private fun rows(activity: Activity, list: Int) = rowsOf(activity.findViewById<RecyclerView>(list)).map(::textsOf)

    @Test
    fun mainScreenRefreshesTheUserAndItsTabsOpenTheirScreens() {
        logIn()
        // Renames the engineer in the server's data after login, so the session's name can only
        // change if the new MainActivity fetches the profile again.
        server.dataFile.writeText(server.stored().replace("\"Alex\"", "\"Alexander\""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the refreshed user") { SessionManager.getInstance(app).userModel!!.first_name == "Alexander" }

        // Returns a check, not a result: waitUntil runs the lambda at each poll, and it holds only
        // when every named list has an adapter.
        fun listed(vararg lists: Int) = { lists.all { main.findViewById<RecyclerView>(it)?.adapter != null } }
        // Each tab is left only once its list has come, as a user would see it.
        val tabs = listOf(
            Triple(R.id.rl_my_jobs_main, R.id.tv_my_jobs_main, listed(R.id.rv_ongoing_job, R.id.rv_completed_job)),
            Triple(R.id.rl_notifications_main, R.id.tv_notification_main, listed(R.id.rv_notifications)),
            Triple(R.id.rl_account_main, R.id.tv_account_main, { main.shown(R.id.tv_name_account) }),
            Triple(R.id.rl_job_alert_main, R.id.tv_job_alert_main, listed(R.id.rv_job_alert)))
        // The last entry is the job alerts tab, the one shown after login; its list must arrive
        // before any tab is clicked.
        waitUntil("the job alerts") { tabs[3].third() }
        for ((tab, label, loaded) in tabs) {
            main.click(tab)
            waitUntil("the tab's screen") { loaded() }
            for ((_, other, _) in tabs) {
                // After each click exactly one label, the clicked tab's, is black, and the other
                // three are grey.
                val colour = main.resources.getColor(if (other == label) R.color.black else R.color.text_grey)
                assertEquals(colour, main.findViewById<TextView>(other).currentTextColor)
            }
        }
    }

    @Test
    fun jobAlertsListTheOpenJobsUnderTheEngineersPlace() {
        val main = logIn()
        // The header shows the city and the address line of the logged-in engineer's place.
        assertEquals(listOf("Mumbai", "Marine Drive, Mumbai, India"),
            listOf(main.text(R.id.tv_city_job_alert), main.text(R.id.tv_address_job_alert)))
        val rows = rows(main, R.id.rv_job_alert)
        // Three open jobs are listed; the first row's texts come in layout order and end with its
        // Apply and Reject buttons.
        assertEquals(3, rows.size)
        assertEquals(listOf("Router installation", "Netlink Services", "02-01-2027", "₹", "2500", "2 days", "4 hrs",
            "Mumbai", "Install and configure an office router.", "Apply", "Reject"), rows[0])

        // Tapping the header opens ExtraActivity with SelectLocation; once a new position is saved
        // the screen finishes, returning to the job alerts.
        main.click(R.id.ll_header_job_alerts)
        val header = startedFrom(main, ExtraActivity::class.java)
        assertTrue(header.supportFragmentManager.findFragmentById(R.id.frame_extra) is SelectLocation)
        header.sendPosition(51.5237, -0.1585)
        waitUntil("the job alerts again") { header.isFinishing }
        assertEquals("51.5237", stored().getAsJsonArray("engineers")[0].asJsonObject["latitude"].asString)

        // Left before a position came, then left while the position was being saved.
        extraScreen(Constants.IS_REGISTRATION).apply { get().click(R.id.rl_current_location) }.leave()
        // The first screen is already destroyed when this position arrives; idling lets any late
        // listener run, and the test fails if that throws.
        val locations = app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(locations).simulateLocation(android.location.Location(android.location.LocationManager.NETWORK_PROVIDER))
        shadowOf(Looper.getMainLooper()).idle()
        // A second screen sends a position and is left while the save is held; the server still
        // stores it once it runs again.
        server.holdingAnswers {
            val saving = extraScreen(Constants.IS_REGISTRATION)
            saving.get().sendPosition(19.0760, 72.8777)
            shadowOf(Looper.getMainLooper()).idle()
            saving.leave()
        }
        // 19.0760 is stored as "19.076", the shortest text for that double, so the wait compares
        // against that.
        waitUntil("the saved position") { stored().getAsJsonArray("engineers")[0].asJsonObject["latitude"].asString == "19.076" }
    }

    @Test
    fun anEngineerWithNothingSeesTheEmptyTexts() {
        val main = logIn("sam@example.com")
        assertTrue(main.shown(R.id.tv_no_jobs))
        main.click(R.id.rl_my_jobs_main)
        waitUntil("no ongoing or completed jobs") { main.shown(R.id.tv_no_ongoing) && main.findViewById<View>(R.id.tv_no_completed)?.visibility == View.VISIBLE }
        // Selecting the third tab, the cancelled jobs, brings its own empty text.
        main.findViewById<TabLayout>(R.id.tb_my_jobs).getTabAt(2)!!.select()
        waitUntil("no cancelled jobs") { main.shown(R.id.tv_no_cancelled) }
        main.click(R.id.rl_notifications_main)
        waitUntil("no notifications") { main.shown(R.id.tv_no_notifications) }
    }

    @Test
    fun applyingAndRejectingTakeTheJobsOutOfTheAlerts() {
        val main = logIn()
        val rows = rowsOf(main.findViewById(R.id.rv_job_alert))
        // Applies to the first listed job and rejects the second, each waiting for the server's
        // toast before the next click.
        rows[0].findViewById<View>(R.id.btn_apply_job_alert_rec).performClick()
        waitForToast("Applied for the job")
        rows[1].findViewById<View>(R.id.btn_reject_job_alert_rec).performClick()
        waitForToast("Job rejected")
        // The server keeps each action as an assignment with engineer id, job id and status; the
        // filter keeps this engineer's jobs whose ids start with "10".
        assertEquals(listOf("101" to "Applied", "102" to "Rejected"), stored().getAsJsonArray("assignments")
            .map { it.asJsonObject }.filter { it["field_engineer_id"].asString == "1" && it["job_id"].asString.startsWith("10") }
            .map { it["job_id"].asString to it["status"].asString })

        // Reopening the alerts fetches them again: only the job neither applied to nor rejected
        // remains, and the applied job now shows under ongoing jobs.
        main.click(R.id.rl_job_alert_main)
        waitUntil("the job alerts") { main.findViewById<RecyclerView>(R.id.rv_job_alert)?.adapter != null }
        assertEquals(listOf("Server rack cabling"), rows(main, R.id.rv_job_alert).map { it[0] })
        main.click(R.id.rl_my_jobs_main)
        waitUntil("the ongoing jobs") { main.findViewById<RecyclerView>(R.id.rv_ongoing_job)?.adapter != null }
        assertTrue(rows(main, R.id.rv_ongoing_job).any { it[0] == "Router installation" })
    }

    @Test
    fun myJobsTabsListTheJobsOfTheirStatusWithItsButton() {
        val main = logIn()
        main.click(R.id.rl_my_jobs_main)
        waitUntil("the ongoing and completed jobs") {
            main.findViewById<RecyclerView>(R.id.rv_ongoing_job)?.adapter != null && main.findViewById<RecyclerView>(R.id.rv_completed_job)?.adapter != null
        }
        // The my-jobs tabs carry these labels in this order, the third holding cancelled jobs.
        assertEquals(listOf("Ongoing", "Completed", "Cancelled"),
            (0..2).map { main.findViewById<TabLayout>(R.id.tb_my_jobs).getTabAt(it)!!.text })
        val ongoing = rows(main, R.id.rv_ongoing_job)
        // The first ongoing row ends with its status label; the second row's last two texts are
        // both status labels.
        assertEquals(listOf("Wi-Fi survey", "AirGrid", "27-12-2026", "₹", "3000", "1 day", "5 hrs", "Mumbai",
            "Survey the warehouse for access points.", "Selected"), ongoing[0])
        assertEquals(listOf("POS terminal repair", "In-Process", "Selected"), listOf(ongoing[1][0]) + ongoing[1].takeLast(2))
        // Completed and cancelled each hold one job, whose last text is its status.
        assertEquals(listOf("Printer setup", "Completed"), rows(main, R.id.rv_completed_job).single().let { listOf(it[0], it.last()) })
        main.findViewById<TabLayout>(R.id.tb_my_jobs).getTabAt(2)!!.select()
        waitUntil("the cancelled jobs") { main.findViewById<RecyclerView>(R.id.rv_cancelled_job)?.adapter != null }
        assertEquals(listOf("UPS replacement", "Cancelled"), rows(main, R.id.rv_cancelled_job).single().let { listOf(it[0], it.last()) })

        // A row that showed the in-process job, reused for a selected one, as the list does on scrolling.
        val list = main.findViewById<RecyclerView>(R.id.rv_ongoing_job)
        val adapter = list.adapter as JobStatusAdapter
        // One holder is bound to the in-process row and then reused for the selected row, so
        // binding must reset both buttons' visibility, not just set one.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 1)
        adapter.bindViewHolder(holder, 0)
        assertEquals(listOf(View.GONE, View.VISIBLE),
            listOf(holder.btn_process_rec_job_status.visibility, holder.btn_selected_rec_job_status.visibility))

        // Left while every tab still waits for its list.
        server.holdingAnswers {
            // A new MainActivity opens my jobs and the cancelled tab while held, then is destroyed
            // with every list request unanswered.
            val again = Robolectric.buildActivity(MainActivity::class.java).setup()
            again.get().click(R.id.rl_my_jobs_main)
            shadowOf(Looper.getMainLooper()).idle()
            again.get().findViewById<TabLayout>(R.id.tb_my_jobs).getTabAt(2)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            again.leave()
        }
    }

    @Test
    fun notificationsListTheEngineersNotifications() {
        val main = logIn()
        main.click(R.id.rl_notifications_main)
        waitUntil("the notifications") { main.findViewById<RecyclerView>(R.id.rv_notifications)?.adapter != null }
        // Each row shows the title's first letter, the title, the date formatted for the device
        // locale, and the message.
        assertEquals(listOf(listOf("J", "Job selected", "17. dec. 2026", "You have been selected for Wi-Fi survey."),
            listOf("P", "Payment received", "22. dec. 2026", "Payment for Printer setup has been sent.")), rows(main, R.id.rv_notifications))

        // The tab is opened and left before its list comes back, so the late reply reaches a
        // destroyed screen and must not fail.
        server.holdingAnswers {
            val left = Robolectric.buildActivity(MainActivity::class.java).setup()
            left.get().click(R.id.rl_notifications_main)
            shadowOf(Looper.getMainLooper()).idle()
            left.leave()
        }
    }

    @Test
    fun accountShowsTheUserAndOpensEachEntry() {
        val main = logIn()
        main.click(R.id.rl_account_main)
        shadowOf(Looper.getMainLooper()).idle()
        // The account tab joins first and last name with a space and shows the email and a
        // thumbnail.
        assertEquals(listOf("Alex Morgan", "alex@example.com"), listOf(main.text(R.id.tv_name_account), main.text(R.id.tv_email_account)))
        assertTrue(main.findViewById<android.widget.ImageView>(R.id.iv_thumb_account).drawable != null)
        // Each entry starts an activity whose heading extra names the screen to show: the two
        // fixed titles or the password and profile constants.
        val entries = mapOf(R.id.tv_privacy_account to "Privacy Policy", R.id.tv_terms_account to "Terms & Conditions",
            R.id.tv_password_account to Constants.PASSWORD, R.id.rl_profile_account to Constants.PROFILE)
        for ((entry, heading) in entries) {
            main.click(entry)
            assertEquals(heading, shadowOf(main).nextStartedActivity.getStringExtra(Constants.HEADING))
        }
    }

    @Test
    fun privacyPolicyAndTermsShowTheirTextUnderTheirHeading() {
        logIn()
        // The heading passed in becomes the title, and the body equals the text stored under the
        // matching key in the server's file.
        for ((heading, content) in listOf("Privacy Policy" to "privacy_policy", "Terms & Conditions" to "terms_and_condition")) {
            val screen = extra(heading)
            assertTrue(screen.supportFragmentManager.findFragmentById(R.id.frame_extra) is PrivacyPolicy)
            waitUntil("the text") { screen.text(R.id.tv_content_privacy).isNotEmpty() }
            assertEquals(listOf(heading, stored()[content].asString),
                listOf(screen.text(R.id.tv_heading_privacy), screen.text(R.id.tv_content_privacy)))
            // The back arrow finishes the screen; a second copy is then left while its text
            // request is held.
            screen.click(R.id.iv_back_privacy)
            assertTrue(screen.isFinishing)
            server.holdingAnswers { extraScreen(heading).leave() }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileEditsTheUserWithANewPlaceAndACroppedPicture() {
        logIn()
        // extra(PROFILE) hosts UserProfile, filled with the engineer's stored place and service
        // level.
        val screen = extra(Constants.PROFILE)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.frame_extra) is UserProfile)
        assertEquals(listOf("Alex", "India", "Maharashtra", "Mumbai", "Level 2 - Intermediate"),
            listOf(R.id.et_firstname_profile, R.id.et_country_profile, R.id.et_state_profile, R.id.et_city_profile, R.id.et_service_profile).map(screen::text))
        // The form is read-only until edit is tapped: the update button is hidden, and tapping the
        // country field opens no picker.
        assertFalse(screen.shown(R.id.btn_update_profile))
        screen.click(R.id.et_country_profile)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)

        screen.click(R.id.tv_edit_profile)
        assertTrue(screen.shown(R.id.btn_update_profile))
        screen.type(R.id.et_firstname_profile, "Alexis")
        screen.click(R.id.et_country_profile)
        pick("United Kingdom")
        // Picking another country empties state and city, so both must be picked again for the new
        // country.
        assertEquals(listOf("", ""), listOf(screen.text(R.id.et_state_profile), screen.text(R.id.et_city_profile)))
        screen.click(R.id.et_state_profile)
        pick("England")
        screen.click(R.id.et_city_profile)
        pick("Manchester")

        // With storage allowed, tapping the photo starts CropImageActivity for a result; the
        // cropper in turn starts its own picker for a result, answered here with a 60 by 40 PNG
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.click(R.id.rl_change_thumb_profile)
        val cropIntent = shadowOf(screen).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        val picked = File(app.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picked)))
        assertTrue(cropper.isFinishing)
        // The cropper's result is handed back to the profile screen as the system would return it.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        screen.click(R.id.btn_update_profile)
        waitForToast("Profile updated")
        // After the update the session is refreshed; the wait holds until it carries the new city.
        waitUntil("the refreshed user") { SessionManager.getInstance(app).userModel!!.city_name == "Manchester" }
        val user = SessionManager.getInstance(app).userModel!!
        assertEquals(listOf("Alexis", "United Kingdom", "England"), listOf(user.first_name, user.country_name, user.state_name))
        val upload = File(server.dataFile.parentFile, "uploads/" + user.profile_image.substringAfterLast('/'))
        // The upload lands in the server's uploads folder under the last path part of the stored
        // image name; the cropped image is 40 by 40 although the picked one was 60 by 40.
        assertEquals(listOf(40, 40), ImageIO.read(upload).let { listOf(it.width, it.height) })
        // A successful update returns the form to its read-only state.
        assertFalse(screen.shown(R.id.btn_update_profile))

        val left = extraScreen(Constants.PROFILE)
        // The edit, country picker and update requests are all sent while held, and the screen is
        // destroyed before any reply.
        server.holdingAnswers {
            left.get().click(R.id.tv_edit_profile)
            left.get().click(R.id.et_country_profile)
            left.get().click(R.id.btn_update_profile)
            left.leave()
        }
    }

    @Test
    fun profileChecksItsFieldsInOrder() {
        logIn()
        val screen = extra(Constants.PROFILE)
        screen.click(R.id.tv_edit_profile)
        // Every field is cleared first, since the form opens filled from the session, so each step
        // can trip its own check.
        val fields = listOf(R.id.et_firstname_profile, R.id.et_lastname_profile, R.id.et_email_profile, R.id.et_mobile_profile,
            R.id.et_country_profile, R.id.et_state_profile, R.id.et_city_profile, R.id.et_postal_profile, R.id.et_address1_profile,
            R.id.et_link_user_profile, R.id.et_service_profile)
        // The order differs from sign-up: a nine-digit mobile number is refused, and the portfolio
        // link is checked before the service level, which comes last.
        screen.expectChecks(R.id.btn_update_profile,
            { fields.forEach { screen.type(it, "") } } to "Please enter your first name",
            { screen.type(R.id.et_firstname_profile, "Alex") } to "Please enter your last name",
            { screen.type(R.id.et_lastname_profile, "Morgan") } to "Please enter your email address",
            { screen.type(R.id.et_email_profile, "alex@example") } to "Please enter a valid email address",
            { screen.type(R.id.et_email_profile, "alex@example.com") } to "Please enter your mobile number",
            { screen.type(R.id.et_mobile_profile, "987654321") } to "Please enter a valid mobile number",
            { screen.type(R.id.et_mobile_profile, "9876543210") } to "Please select your country",
            { screen.type(R.id.et_country_profile, "India") } to "Please select your state",
            { screen.type(R.id.et_state_profile, "Maharashtra") } to "Please select your city",
            { screen.type(R.id.et_city_profile, "Mumbai") } to "Please enter your postal code",
            { screen.type(R.id.et_postal_profile, "400001") } to "Please enter address line 1",
            { screen.type(R.id.et_address1_profile, "12 Marine Drive") } to "Please enter your portfolio link",
            { screen.type(R.id.et_link_user_profile, "https://example.com/alex") } to "Please select your service level")
    }
}
