package com.dw.digife

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dw.digife.activities.MainActivity
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Idles the main looper until the condition holds, as the user would wait for an answer. */
fun waitUntil(what: String = "the screen", condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id)?.isShown == true

/** Starts the activity that the app last asked for, as the system would. */
fun <T : Activity> startedFrom(activity: Activity, type: Class<T>): T {
    val intent = shadowOf(activity).nextStartedActivity
    check(intent.component!!.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Launches the app from the manifest's launcher entry. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Opens the screen that ExtraActivity shows under this heading, as the app's entries do. */
fun extraScreen(heading: String) = Robolectric.buildActivity(com.dw.digife.activities.ExtraActivity::class.java,
    android.content.Intent(RuntimeEnvironment.getApplication(), com.dw.digife.activities.ExtraActivity::class.java)
        .putExtra(com.dw.digife.helpers.Constants.HEADING, heading)).setup()

fun extra(heading: String) = extraScreen(heading).get()

/** Leaves the screen as the back key does. */
fun ActivityController<*>.leave() {
    pause().stop().destroy()
}

/** Whether the window takes the user's touches (screens block them while they wait for the server). */
fun Activity.touchable() = window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0

/** Logs in through the login screen and returns the main screen it opens. */
fun logIn(email: String = "alex@example.com", password: String = "secret123"): MainActivity {
    val login = launchApp()
    login.type(R.id.et_email_login, email)
    login.type(R.id.et_password_login, password)
    login.click(R.id.btn_login)
    waitUntil("the main screen") { login.isFinishing }
    val main = startedFrom(login, MainActivity::class.java)
    waitUntil("the job alerts") { main.findViewById<RecyclerView>(R.id.rv_job_alert).adapter != null || main.shown(R.id.tv_no_jobs) }
    return main
}

/** Saves what the window shows as a PNG and lists the texts on it. */
fun screenshot(activity: Activity, file: File) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screen saved to $file; its texts: " + textsOf(root).joinToString(" | "))
}

/** The texts (or hints of empty fields) that a view shows, in layout order. */
fun textsOf(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

/** The rows a list shows, laid out on a phone-sized screen. */
fun rowsOf(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 2000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Clicks the button once per step, after the step fills in its field, and expects each check's toast in turn. */
fun Activity.expectChecks(button: Int, vararg steps: Pair<() -> Unit, String>) {
    for ((fill, toast) in steps) {
        fill()
        ShadowToast.reset()
        click(button)
        shadowOf(Looper.getMainLooper()).idle()
        org.junit.Assert.assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }
}

/** The dialog on top, once it shows. */
fun latestDialog(): android.app.Dialog {
    waitUntil("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog()
}

/** The names a picker popup lists, after its search text is typed. */
fun pickerNames(search: String = ""): List<String> {
    val dialog = latestDialog()
    dialog.findViewById<EditText>(R.id.searchView).setText(search)
    return rowsOf(dialog.findViewById(R.id.rec_popup_list)).map { (it as TextView).text.toString() }
}

/** Picks the named row in the picker popup. */
fun pick(name: String, search: String = "") {
    val index = pickerNames(search).indexOf(name)
    (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rec_popup_list)).getChildAt(index).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** On the Select location screen: allows the location, turns GPS on, taps "current location" and sends that position. */
fun Activity.sendPosition(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    val locations = app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager
    shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
    click(R.id.rl_current_location)
    shadowOf(locations).simulateLocation(android.location.Location(android.location.LocationManager.NETWORK_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
    })
}
