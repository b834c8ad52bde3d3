package com.dw.digife

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dw.digife.activities.MainActivity
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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

/** Logs in through the login screen and returns the main screen it opens. */
fun logIn(email: String = "alex@example.com", password: String = "secret123"): MainActivity {
    val login = launchApp()
    login.type(R.id.et_email_login, email)
    login.type(R.id.et_password_login, password)
    login.click(R.id.btn_login)
    waitUntil("the main screen") { login.isFinishing }
    return startedFrom(login, MainActivity::class.java)
}

/** Saves what the window shows as a PNG and lists the texts on it. */
fun screenshot(activity: Activity, file: File) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }
    println("Screen saved to $file; its texts: " + texts(root).joinToString(" | "))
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
    val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_popup_list)
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
    return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
}

/** Picks the named row in the picker popup. */
fun pick(name: String, search: String = "") {
    pickerNames(search)
    val dialog = ShadowDialog.getLatestDialog()
    val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rec_popup_list)
    (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
