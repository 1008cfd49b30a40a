// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (Google Play services
// sign-in), as GoogleAccountCredential uses it: a token failure that the screen in getIntent() fixes.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
