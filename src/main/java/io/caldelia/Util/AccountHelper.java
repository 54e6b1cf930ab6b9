/*
 * Looks up the first account of type "com.google" on the device and returns its name in lower
 * case, either plain or Base64-encoded. getEncodedAccountEmail builds on getAccountEmail, which
 * uses findGoogleAccount, and both return null when the device has no such account.
 */
package io.caldelia.Util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

public class AccountHelper {
    public static String getAccountEmail(Context context) {
        AccountManager manager = AccountManager.get(context);

        Account account = findGoogleAccount(manager);

        String email = null;
        if (account != null) {
            // Lowercasing uses the default locale, so differences in case in the stored account
            // name do not change the result.
            email = account.name.toLowerCase();
        }
        return email;
    }

    public static String getEncodedAccountEmail(Context context) {
        String email = getAccountEmail(context);

        String encodedEmail = null;
        if (email != null) {
            // NO_WRAP keeps the output on one line with no trailing newline, and getBytes uses the
            // platform default charset.
            encodedEmail = Base64.encodeToString(email.getBytes(), Base64.NO_WRAP);
        }
        return encodedEmail;
    }

    private static Account findGoogleAccount(AccountManager manager) {
        Account[] accounts = manager.getAccountsByType("com.google");
        Account account = null;
        if(accounts.length > 0) {
            account = accounts[0];
        }
        return account;
    }
}
