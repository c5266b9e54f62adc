/*
 * Reads and removes the app's Android accounts through AccountManager, all selected by one account
 * type string. getAccount picks the first account of that type, and getCookie, getLogin and
 * isLoggedIn read user-data entries from it, while removeAllAccounts deletes every account of the
 * type. The static helpers fetch their own AccountManager from the passed context; an instance
 * only holds one in its public field.
 */
package settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.text.Log2;
import app.logging.ErrorReporter;
import logging.LogMessage;

/**
 * Помощь для аккаунта
 */
public class AccountHelper {

    public AccountManager accountManager;

    /**
     * Walks the array from the last index down to 0. On API 22 and later it uses the overload that
     * takes the activity, otherwise the older overload, and it passes null callbacks so removal
     * results are not observed.
     */
    public static void removeAllAccounts(final Activity activity)
    {
        final AccountManager accountManager = AccountManager.get(activity);

        final Account[] accounts = accountManager.getAccountsByType("by.dalviria.android.news");
        for (int index = accounts.length - 1; index >= 0; index--) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                accountManager.removeAccount(accounts[index], activity, null, null);
            else
                accountManager.removeAccount(accounts[index], null, null);
        }
    }

    /**
     * Получает куки
     */
    public static String getCookie(Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(getAccount(accountManager), "by.dalviria.android.USER_DATA_COOKIE");
    }

    /**
     * Получает логин
     */
    public static String getLogin(Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        return accountManager.getUserData(getAccount(accountManager), "by.dalviria.android.USER_DATA_LOGIN");
    }

    /**
     * Получает аккаунт юзверя
     */
    public static Account getAccount(AccountManager accountManager)
    {
        final Account[] accounts = accountManager.getAccountsByType("by.dalviria.android.news");
        // Returns the first account of the type, or null when none exists; getCookie and getLogin
        // pass this result straight to getUserData.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Проверит, есть ли аккаунт с куки
     */
    public static boolean isLoggedIn(Context context)
    {
        final AccountManager accountManager = AccountManager.get(context);
        final Account account = getAccount(accountManager);
        if (account != null) {
            // The entry checked here is USER_DATA_COOKIE2, a different key from the one getCookie
            // reads. An account without it is logged as an error and counts as logged out.
            final String cookie = accountManager.getUserData(account, "by.dalviria.android.USER_DATA_COOKIE2");
            if (cookie != null)
                return true;
            else
                Log2.getHelper(ErrorReporter.class).logError(new LogMessage("account exists but there is no cookie"));
        }

        return false;
    }

    public AccountHelper(Context context)
    {
        accountManager = AccountManager.get(context);
    }
}
