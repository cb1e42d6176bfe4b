/*
 * Tests the accounts sheet on the main screen: opening it from the header, adding accounts through
 * the sign-in screen, picking one and removing them. Accounts land in AppDatabase, and the active
 * one in the isLoggedIn, account_username and sessionid preferences, which the tests read directly
 * after each step. Helpers drain started intents before acting and reset toasts before a sign-in,
 * so each check sees only what the last action produced.
 */
package torrino.instacaption.newPackaging.views.dialogs.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivityTest;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class AccountsDialogTest extends AppTestBase {
    /**
     * Matches the session id the preferences hold for second_user once that account becomes
     * active; signInExpired in the share tests stores the same value.
     */
    private static final String SECOND_SESSION = "1003%3AsecondSession%3A1";

    private static MainActivity startMain() {
        // With isFirstStart off, the main screen opens directly.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        return launch(MainActivity.class, new Intent()).get();
    }

    /** The accounts sheet, from the header's add or change row, whichever shows. */
    private static Dialog openSheet(MainActivity main) {
        // Drains intents from earlier steps so that nextScreen later returns what the sheet
        // opened.
        while (nextStarted() != null) {
            // what was opened before
        }
        View add = main.findViewById(R.id.ln_addAccount_main);
        (add.getVisibility() == View.VISIBLE ? add : main.findViewById(R.id.ln_changeAccount_main)).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in through the sheet's add row and the sign-in screen it opens. */
    private static LoginActivity signIn(MainActivity main, String username, String password) throws Exception {
        openSheet(main).findViewById(R.id.ln_add_account).performClick();
        Intent intent = SettingActivityTest.nextScreen();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, intent).get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Resetting toasts makes the wait below end on this sign-in's toast and not an earlier
        // one.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in result arrives after the click, so the wait lasts until its toast shows; a
        // wrong password also ends the wait here.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private static List<String> names(Dialog sheet) {
        // Rows are read in display order from the list view's children.
        ViewGroup rows = sheet.findViewById(R.id.rv_accounts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_username)).getText().toString());
        }
        return names;
    }

    private static View row(Dialog sheet, String username) {
        // The row is found by the username's position; a name that isn't shown gives index -1, and
        // getChildAt then returns null.
        return ((ViewGroup) sheet.findViewById(R.id.rv_accounts)).getChildAt(names(sheet).indexOf(username));
    }

    /** Taps the account's remove icon and answers the question it asks. */
    private static void remove(Dialog sheet, String username, int answer) {
        row(sheet, username).findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation is recognised by the start of its message.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("آیا مطمئنید"));
        ask.getButton(answer).performClick();
        // settle lets the removal finish before the sheet is read again.
        settle();
    }

    @Test
    public void addingAnAccountNeedsTheFullVersionThenSignsInAndAWrongPasswordStoresNothing() throws Exception {
        MainActivity main = startMain();
        Dialog sheet = openSheet(main);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_empty).getVisibility());
        sheet.findViewById(R.id.ln_add_account).performClick();
        // Adding an account before buying shows the purchase toast, starts the shop and closes the
        // sheet.
        assertEquals(main.getString(R.string.main_purchase_to_continue), ShadowToast.getTextOfLatestToast());
        assertEquals(ShopBazaarActivity.class.getName(), SettingActivityTest.nextScreen().getComponent().getClassName());
        assertFalse(sheet.isShowing());

        buyFullVersion();
        signIn(main, "sample_user", "wrong-pass");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        // A failed sign-in stores no account and leaves the user signed out.
        assertTrue(new AppDatabase(app()).getAccounts().isEmpty());
        assertFalse(prefs().getBoolean("isLoggedIn", false));

        LoginActivity login = signIn(main, "sample_user", "sample-pass");
        assertEquals("وارد شدید", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        Account account = new AppDatabase(app()).getAccounts().get(0);
        // The stored account holds the user id, full name and session id from the sign-in reply.
        assertEquals(List.of("1001", "Sample User", "1001%3AsampleSession%3A1"), List.of(account.getPk(), account.getFullname(), account.getSessionid()));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
        assertEquals(List.of("sample_user"), names(openSheet(main)));
    }

    @Test
    public void aPickedAccountBecomesActiveAndTheNextRequestSendsItsSession() throws Exception {
        buyFullVersion();
        MainActivity main = startMain();
        signIn(main, "second_user", "second-pass");
        signIn(main, "sample_user", "sample-pass");

        main = startMain();
        Dialog sheet = openSheet(main);
        assertEquals(List.of("sample_user", "second_user"), names(sheet));
        // Tapping a row makes that account active: the sheet closes and the header shows its
        // username.
        row(sheet, "second_user").performClick();
        assertFalse(sheet.isShowing());
        assertEquals("second_user", ((TextView) main.findViewById(R.id.tv_user_main)).getText().toString());

        // A typed username's profile is the next request
        ((EditText) main.findViewById(R.id.et_postUrl_bar)).setText("sample_user");
        // A bare username typed in the bar opens that user's profile screen.
        main.findViewById(R.id.button_getData).performClick();
        Intent profile = SettingActivityTest.nextScreen();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        launch(ProfileActivity.class, profile);
        // The server records the session of the latest request, so seeing second_user's there
        // shows the active account's session was sent.
        waitFor(() -> SECOND_SESSION.equals(instagram.lastSession()));
    }

    @Test
    public void removingTheActiveAccountActivatesTheNextAndRemovingTheLastLogsOut() throws Exception {
        buyFullVersion();
        MainActivity main = startMain();
        signIn(main, "second_user", "second-pass");
        signIn(main, "sample_user", "sample-pass");
        Dialog sheet = openSheet(main);

        // Answering no keeps the account.
        remove(sheet, "sample_user", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("sample_user", "second_user"), names(sheet));

        // Removing the active account, sample_user, which signed in last, makes second_user
        // active: its username and session move into the preferences and the user stays signed in.
        remove(sheet, "sample_user", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("second_user"), names(sheet));
        assertEquals("second_user", prefs().getString("account_username", null));
        assertEquals(SECOND_SESSION, prefs().getString("sessionid", null));
        assertTrue(prefs().getBoolean("isLoggedIn", false));

        remove(sheet, "second_user", DialogInterface.BUTTON_POSITIVE);
        assertTrue(names(sheet).isEmpty());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_empty).getVisibility());
        // The default of true makes this check fail if the key were missing, so false must
        // actually be stored.
        assertFalse(prefs().getBoolean("isLoggedIn", true));
        // Cancelling the sheet and settling lets the main screen refresh its header, which then
        // shows the add row again.
        sheet.cancel();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_addAccount_main).getVisibility());
    }
}
