/*
 * Holds the member's name, username, email and password, loaded from and saved to the private
 * preferences file named user. The Context constructor reads what save last wrote, with null for
 * any key never written. delete clears the whole file, after which a newly loaded User fails
 * isValidUser.
 */
package lsrc.mv.maldivespenalcode.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The logged-in member, kept in its own preferences file; the password is stored because every
 * API call sends it.
 */
public class User {
    private static final String PREFS = "user";
    public String name, username, email, password;

    public User(Context c) {
        SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        name = p.getString("name", null);
        username = p.getString("username", null);
        email = p.getString("email", null);
        password = p.getString("password", null);
    }

    public User(String name, String username, String email, String password) {
        this.name = name;
        this.username = username;
        this.email = email;
        this.password = password;
    }

    /**
     * commit writes synchronously, so a User built from the same Context right afterwards sees
     * these values.
     */
    public void save(Context c) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("name", name)
                .putString("username", username).putString("email", email)
                .putString("password", password).commit();
    }

    public void delete(Context c) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public boolean isValidUser() {
        // Only username and password are required to be non-empty; name and email are not checked.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }
}
