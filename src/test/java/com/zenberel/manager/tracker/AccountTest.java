/*
 * Each test starts from a new process with its server, signs in and drives the Me tab by tapping
 * views. It then checks the outcome in three places: the app's database tables, its preferences,
 * and the activities it finished or started. The password tests also query the server directly
 * through answer, with request forms built by form, to see which password it accepts.
 * openChangePassword and save give the shared path into the change-password screen and one
 * filled-in attempt.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.zenberel.manager.tracker.Change_Password.Change_Password_Activity;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import fleetserver.FleetServer;

/** The Me tab, logout and change password. */
@RunWith(PhoneRunner.class)
public class AccountTest {
    /**
     * Kept so that tests can send requests to the server directly and read its replies.
     */
    private FleetServer server;

    @Before
    public void setUp() {
        server = Phone.newProcess();
    }

    /**
     * Counts rows through the app's own database adapter and closes the cursor each time.
     */
    private static int rows(String table) {
        Cursor cursor = ConstantData.dbAdapter.execQuery("select * from " + table, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void meShowsTheProfileAndLogoutClearsEverything() {
        MainActivity main = Phone.signIn();
        // Waits until all six devices are stored before opening the targets tab, whose saved list
        // is checked next.
        Phone.waitFor(() -> rows("devicelist") == 6);
        Phone.tap(main, R.id.ll_footer_targets);
        // A second wrapper over the same preferences file sees what the app wrote.
        ZENBEREL_Manager_SharedPreference preference = new ZENBEREL_Manager_SharedPreference(main);
        assertTrue(preference.getString(ConstantData.PREF_ALL_LIST).contains("Truck 7"));

        Phone.tap(main, R.id.ll_footer_me);
        assertEquals("Zenberel Logistics", ((TextView) main.findViewById(R.id.txt_me_name)).getText().toString());
        assertEquals("AnnLee", ((TextView) main.findViewById(R.id.txt_me_designation)).getText().toString());

        Phone.tap(main, R.id.ll_me_logout);
        // Counts are never negative, so the sum is 0 only if all three tables are empty.
        assertEquals(0, rows("profile") + rows("group_data") + rows("devicelist"));
        // getString returns null for a missing key, and the concatenation would then contain
        // "null". This check passes only if each list was written as an empty string.
        assertEquals("", preference.getString(ConstantData.PREF_ALL_LIST) + preference.getString(ConstantData.PREF_ONLINE_LIST)
                + preference.getString(ConstantData.PREF_OFFLINE_LIST));
        assertFalse(preference.getBoolean(ConstantData.PREF_ALREADY_LOGIN));
        assertTrue(main.isFinishing());
        assertTrue(Phone.next(main) instanceof LoginActivity);
    }

    private static Activity openChangePassword() {
        MainActivity main = Phone.signIn();
        Phone.tap(main, R.id.ll_footer_me);
        Phone.tap(main, R.id.ll_me_password);
        return Phone.next(main);
    }

    private static void save(Activity screen, String old, String password, String again) {
        Phone.type(screen, R.id.edt_password_old, old);
        Phone.type(screen, R.id.edt_password_new, password);
        Phone.type(screen, R.id.edt_password_new_again, again);
        Phone.tap(screen, R.id.ll_me_save);
    }

    /**
     * Reads the arguments as key, value pairs: form("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    @Test
    public void matchingPasswordsChangeIt() {
        Activity screen = openChangePassword();
        assertTrue(screen instanceof Change_Password_Activity);
        try {
            save(screen, "fleet2026", "harbour7", "harbour7");
            // The screen finishes on success, so waiting for isFinishing waits until the change
            // has gone through.
            Phone.waitFor(screen::isFinishing);
            assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) screen.findViewById(R.id.edt_password_new)).getText().toString());
            // Status 1 for the new password and 0 for the old one shows that the change reached
            // the server.
            assertEquals(1, server.answer("login.php", form("uname", "manager", "upass", "harbour7")).get("status").getAsInt());
            assertEquals(0, server.answer("login.php", form("uname", "manager", "upass", "fleet2026")).get("status").getAsInt());
        } finally {
            // Puts the old password back whether or not an assertion failed, so the account is
            // left as it was.
            server.answer("change_password.php", form("user_id", "7", "old_password", "harbour7", "new_password", "fleet2026"));
        }
    }

    @Test
    public void emptyFieldsMismatchAndWrongOldPasswordAreRefusedAndCancelCloses() {
        Activity screen = openChangePassword();
        // Empty new fields are refused before the mismatch check. Both of those toasts are
        // asserted right after the tap, while the wrong old password's message is polled for with
        // waitFor.
        save(screen, "fleet2026", "", "");
        assertEquals(screen.getString(R.string.str_Password_fieds), ShadowToast.getTextOfLatestToast());
        save(screen, "fleet2026", "harbour7", "harbour8");
        assertEquals(screen.getString(R.string.str_Password_not_match), ShadowToast.getTextOfLatestToast());
        save(screen, "wrong", "harbour7", "harbour7");
        Phone.waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused old password leaves the screen open.
        assertFalse(screen.isFinishing());

        // Cancel alone finishes the screen.
        Phone.tap(screen, R.id.ll_me_cancel);
        assertTrue(screen.isFinishing());
    }
}
