package com.garsalin.certificates.photo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsalin.certificates.photo.App;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The signed-in user, kept in memory and stored as JSON in SharedPreferences so it survives
 * restarts. LauncherActivity loads it at start.
 */
public final class UserManager {

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "user";

    private static final UserManager INSTANCE = new UserManager();

    private final Gson gson = new Gson();

    private User user;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void loadUser() {
        String json = prefs().getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isVip() {
        return user != null && user.getIsVip() == 1;
    }

    public User getUser() {
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
