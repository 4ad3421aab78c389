/*
 * Stand-in for Google sign-in (Google Play services), which no public registry serves: only the
 * members that this app calls. The device's Google account is the first account of type
 * com.google in Android's AccountManager; the signed-in account is kept in SharedPreferences.
 */
package com.google.android.gms.auth.api.signin;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private static final String ID = "id";
    private static final String EMAIL = "email";
    private static final String DISPLAY_NAME = "displayName";
    private static final String ID_TOKEN = "idToken";
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this(new Bundle());
        fields.putString(ID, id);
        fields.putString(EMAIL, email);
        fields.putString(DISPLAY_NAME, displayName);
        fields.putString(ID_TOKEN, idToken);
    }

    /** The account kept in the preferences, or null when none is. */
    static GoogleSignInAccount read(SharedPreferences preferences) {
        if (!preferences.contains(ID)) {
            return null;
        }
        return new GoogleSignInAccount(preferences.getString(ID, null), preferences.getString(EMAIL, null),
                preferences.getString(DISPLAY_NAME, null), preferences.getString(ID_TOKEN, null));
    }

    void write(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : fields.keySet()) {
            editor.putString(key, fields.getString(key));
        }
        editor.commit();
    }

    Bundle toBundle() {
        return fields;
    }

    public String getId() {
        return fields.getString(ID);
    }

    public String getEmail() {
        return fields.getString(EMAIL);
    }

    public String getDisplayName() {
        return fields.getString(DISPLAY_NAME);
    }

    public String getGivenName() {
        return getDisplayName();
    }

    public String getFamilyName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return fields.getString(ID_TOKEN);
    }
}
