/*
 * Covers sign-in from the launcher. A good sign-in fills the profile and group tables and the
 * login preferences, a relaunch while signed in forwards to MainActivity, and bad input is stopped
 * one field at a time. The last test works on GPS_DBAdapter directly, outside any activity, to
 * check that a failed update ends its transaction. Every test starts from Phone.newProcess.
 */
package com.zenberel.manager.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.EditText;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneRunner.class)
public class LoginActivityTest {
    @Before
    public void setUp() {
        Phone.newProcess();
    }

    @Test
    public void signInStoresProfileAndGroupsAndOpensMain() {
        MainActivity main = Phone.signIn();
        assertNotNull(main);
        // Reads the stored profile through the same adapter the app uses.
        Cursor profile = ConstantData.dbAdapter.execQuery("select company_name, first_name from profile", null);
        assertTrue(profile.moveToFirst());
        assertEquals("Zenberel Logistics", profile.getString(0));
        assertEquals("Ann", profile.getString(1));
        profile.close();
        Cursor groups = ConstantData.dbAdapter.execQuery("select group_name from group_data order by group_id", null);
        // Three group rows are expected after sign-in.
        assertEquals(3, groups.getCount());
        groups.close();
        ZENBEREL_Manager_SharedPreference preference = new ZENBEREL_Manager_SharedPreference(main);
        assertTrue(preference.getBoolean(ConstantData.PREF_ALREADY_LOGIN));
        // The user id is stored as the text "7", the same value AccountTest sends as user_id.
        assertEquals("7", preference.getString(ConstantData.PREF_KEY_USER_ID));
    }

    @Test
    public void relaunchWhileSignedInGoesStraightToMain() {
        Phone.signIn();
        Activity login = Phone.launch();
        // The launcher activity finishes itself and names MainActivity in the intent it starts.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLauncherRefusesEmptyFieldsAndAWrongPassword() {
        Activity login = Phone.launch();
        assertTrue(login instanceof LoginActivity);
        // With both fields empty, the error is set on the username first.
        Phone.tap(login, R.id.ll_login_signin);
        assertNotNull(((EditText) login.findViewById(R.id.edt_login_username)).getError());

        Phone.type(login, R.id.edt_login_username, "manager");
        Phone.tap(login, R.id.ll_login_signin);
        // With a username but no password, the error moves to the password field.
        assertNotNull(((EditText) login.findViewById(R.id.edt_login_password)).getError());

        Phone.type(login, R.id.edt_login_password, "wrong");
        Phone.tap(login, R.id.ll_login_signin);
        // The refusal arrives later than the tap, so it is polled for with waitFor.
        Phone.waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // No screen was started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A request that fails (timeout, unreachable host) is told, not dropped.
        ((LoginActivity) login).onRequestError("java.net.SocketTimeoutException: Read timed out");
        assertEquals(login.getString(R.string.str_Request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUpdateLeavesNoTransactionOpen() {
        // open returns the adapter itself, which allows the chained call.
        GPS_DBAdapter db = new GPS_DBAdapter(RuntimeEnvironment.getApplication()).open();
        ContentValues values = new ContentValues();
        // A column that the profile table lacks makes SQLite throw.
        values.put("no_such_column", "x");
        try {
            db.updateTableData("profile", values, null, null);
            fail("the update should fail");
        } catch (SQLException expected) {
            // The adapter's database must not be left inside a transaction after the failure.
            assertFalse(db.database.inTransaction());
        } finally {
            db.close();
        }
    }
}
