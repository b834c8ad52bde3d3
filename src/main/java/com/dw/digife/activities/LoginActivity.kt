package com.dw.digife.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dw.digife.R
import com.dw.digife.fragments.LoginFragment
import com.dw.digife.helpers.SessionManager

/**
 * The launcher. A stored session goes straight to MainActivity; otherwise LoginFragment is shown
 * in frame_login, where the forgot-password and sign-up screens are stacked on top of it.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SessionManager.getInstance(this)?.userId != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.frame_login, LoginFragment()).commit()
        }
    }
}
