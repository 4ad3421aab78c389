/*
 * Stand-in for Google sign-in (Google Play services), which no public registry serves: only the
 * members that this app calls. The device's Google account is the first account of type
 * com.google in Android's AccountManager; the signed-in account is kept in SharedPreferences.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The status code of a sign-in that the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.read(preferences(context));
    }

    /** The sign-in screen's answer as a completed Task: the account, or the cancel status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getExtras();
        if (account == null || account.getString("id") == null) {
            return Task.failed(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.succeeded(new GoogleSignInAccount(account));
    }
}
