/*
 * Keeps the signed-in engineer's id and profile in one private SharedPreferences file behind a
 * single shared instance. The profile is written as Gson JSON and parsed back on each read, and
 * logout wipes both keys and opens the login screen again.
 */
package com.dw.digife.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.dw.digife.activities.LoginActivity;
import com.dw.digife.api.Retro;
import com.dw.digife.models.UserModel;

/**
 * The signed-in engineer: the id returned by sign-in and the profile from my_profile, kept in
 * SharedPreferences (the profile as JSON) so that the session survives a restart.
 */
public class SessionManager {

    private static final String PREFS = "digife_session";
    private static final String USER_ID = "user_id";
    private static final String USER_MODEL = "user_model";

    private static SessionManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A new instance is built whenever the caller's application context differs from the cached
     * one, so an instance bound to an earlier Application, as each Robolectric test makes, is not
     * reused.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    @Nullable
    public UserModel getUserModel() {
        String json = preferences.getString(USER_MODEL, null);
        // Parsed anew at every call, so each caller gets its own object that does not follow later
        // saves.
        return json == null ? null : Retro.Companion.getGson().fromJson(json, UserModel.class);
    }

    public void setUserModel(UserModel userModel) {
        preferences.edit().putString(USER_MODEL, Retro.Companion.getGson().toJson(userModel)).apply();
    }

    /** Forgets the engineer and opens the login screen as a new task. */
    public void logout() {
        // clear() drops both keys, and apply() updates the in-memory values at once, so
        // getUserId() returns null straight after.
        preferences.edit().clear().apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
