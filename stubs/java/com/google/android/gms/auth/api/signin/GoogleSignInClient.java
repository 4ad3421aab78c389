/*
 * Stand-in for Google sign-in (Google Play services), which no public registry serves: only the
 * members that this app calls. The device's Google account is the first account of type
 * com.google in Android's AccountManager; the signed-in account is kept in SharedPreferences.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String EXTRA_CLIENT_ID = "serverClientId";
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, StandInSignInActivity.class).putExtra(EXTRA_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(activity).edit().clear().commit();
        return Task.succeeded(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
