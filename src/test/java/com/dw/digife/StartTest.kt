/*
 * Checks what the launcher shows: the login form when there is no session, and a forward to
 * MainActivity once a login has stored one.
 */
package com.dw.digife

import com.dw.digife.activities.MainActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val server = StandInServer()

    @Test
    fun launcherShowsTheLoginScreen() {
        val activity = launchApp()
        assertTrue(activity.shown(R.id.et_email_login) && activity.shown(R.id.btn_login))
        // Setting the digife.screenshot property saves the rendered screen to that file; native
        // graphics mode makes the bitmap hold real pixels.
        System.getProperty("digife.screenshot")?.let { screenshot(activity, File(it)) }
    }

    @Test
    fun storedSessionOpensMainActivity() {
        logIn()
        val activity = launchApp()
        assertTrue(activity.isFinishing)
        startedFrom(activity, MainActivity::class.java)
    }
}
