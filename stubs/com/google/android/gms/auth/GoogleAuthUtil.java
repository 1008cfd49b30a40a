// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services sign-in), as
// GoogleAccountCredential calls it. The stand-in host keeps the tokens that it hands out in the
// device's AccountManager, one per account and scope, until they are invalidated.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    private static final String ACCOUNT_TYPE = "com.google";

    /**
     * Hands back the token kept for the account and scope, or a new one if none is kept. An
     * account that is not on the device gets none.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    accountManager.setAuthToken(account, scope, token);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername: no account " + accountName + " on this device");
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }
}
