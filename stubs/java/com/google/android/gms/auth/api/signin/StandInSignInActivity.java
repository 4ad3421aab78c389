/*
 * Stand-in for Google sign-in (Google Play services), which no public registry serves: only the
 * members that this app calls. The device's Google account is the first account of type
 * com.google in Android's AccountManager; the signed-in account is kept in SharedPreferences.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in screen: it answers at once with the device's Google account, or cancels when the
 * device has none.
 */
public class StandInSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            String email = accounts[0].name;
            String id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
            String clientId = getIntent().getStringExtra(GoogleSignInClient.EXTRA_CLIENT_ID);
            GoogleSignInAccount account = new GoogleSignInAccount(id, email, email.split("@")[0], idToken(clientId, id, email));
            account.write(GoogleSignIn.preferences(this));
            setResult(RESULT_OK, new Intent().putExtras(account.toBundle()));
        }
        finish();
    }

    /** An unsigned JWT naming the client id as its audience. */
    private static String idToken(String clientId, String id, String email) {
        try {
            String claims = new JSONObject().put("aud", clientId).put("sub", id).put("email", email).toString();
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
