/*
 * Shows the signed-in account's profile and offers password change and logout. onCreateView binds
 * the views and opens the shared database adapter held in ConstantData if it is not yet set. It
 * then fills the two text views from the profile table. onClick starts the password screen, or on
 * logout runs clearTable, clears the login flag and hands over to the login screen. The query and
 * clearTable both go through the static ConstantData.dbAdapter and the static preference instance.
 */
package com.zenberel.manager.tracker.Fragment.Me;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.manager.tracker.Change_Password.Change_Password_Activity;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.LoginActivity;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;
import com.zenberel.manager.tracker.database.GPS_DatabaseHelper;

public class MeFragment extends Fragment implements View.OnClickListener{

    private CardView card_view;
    private LinearLayout ll_me_logout,ll_service_provider,ll_me_password;
    private TextView txt_me_name, txt_me_designation;
    private String str_FullName = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Replaces the shared static preference instance with one bound to this activity;
        // clearTable does the same before it writes.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());

        card_view=(CardView) view.findViewById(R.id.card_view);

        ll_me_logout=(LinearLayout)view.findViewById(R.id.ll_me_logout);
        ll_service_provider=(LinearLayout)view.findViewById(R.id.ll_service_provider);
        ll_me_password=(LinearLayout)view.findViewById(R.id.ll_me_password);
        txt_me_designation=(TextView) view.findViewById(R.id.txt_me_designation);
        txt_me_name=(TextView) view.findViewById(R.id.txt_me_name);


        // All four views send clicks here, but onClick has cases only for the password and logout
        // rows, so taps on the card or the service-provider row match no case and do nothing.
        card_view.setOnClickListener(this);
        ll_me_logout.setOnClickListener(this);
        ll_service_provider.setOnClickListener(this);
        ll_me_password.setOnClickListener(this);

        try {
                //Open the SQLite database on first use
            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter = new GPS_DBAdapter(getActivity());
                ConstantData.dbAdapter.open();
            }
            String sql = "SELECT * from profile";
            Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Every profile row is visited and each one overwrites both outputs, so with
                    // several rows the last row's values are shown.
                    while (cursor.moveToNext()) {
                        // A literal "null" string is skipped for either part. A real null column
                        // makes equalsIgnoreCase throw, and the catch below logs it, leaving the
                        // views as they were set so far. The parts are joined without a space:
                        // first "Ann" and last "Lee" give "AnnLee".
                        if(!cursor.getString(cursor.getColumnIndex("first_name")).equalsIgnoreCase("null")) {
                            str_FullName = cursor.getString(cursor.getColumnIndex("first_name"));
                        }
                        if(!cursor.getString(cursor.getColumnIndex("last_name")).equalsIgnoreCase("null")) {
                            str_FullName = str_FullName + cursor.getString(cursor.getColumnIndex("last_name"));
                        }
                        // The company name goes into txt_me_name and the joined person name into
                        // txt_me_designation; concatenating with "" turns a null column into the
                        // text "null".
                        txt_me_name.setText(""+cursor.getString(cursor.getColumnIndex("company_name")));
                    }
                }
                cursor.close();
            }
            txt_me_designation.setText(""+str_FullName);

        }
        catch (Exception e)
            {
                Log.e("Me Fragment",""+e.toString());
            }
        return view;
    }

    /**
     * Blanks the three cached device lists that the target fragments parse and empties the
     * profile, group and device-list tables. It calls ConstantData.dbAdapter without a null check,
     * so the adapter must already be open, as onCreateView leaves it.
     */
    public void clearTable()
    {
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());

        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_ONLINE_LIST,"");
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_OFFLINE_LIST,"");
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_ALL_LIST,"");

        ConstantData.dbAdapter.delete(GPS_DatabaseHelper.TABLE_NAME_PROFILE, null, null);
        ConstantData.dbAdapter.delete(GPS_DatabaseHelper.TABLE_NAME_GROUP, null, null);
        ConstantData.dbAdapter.delete(GPS_DatabaseHelper.TABLE_NAME_DEVICE_LIST, null, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ll_me_password:
                Intent change_Password_intent = new Intent(getActivity(), Change_Password_Activity.class);
                startActivity(change_Password_intent);
                break;
            case R.id.ll_me_logout:
                // Local data is wiped and the login flag cleared before the login screen starts,
                // and finishing the host activity takes it off the back stack.
                clearTable();
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putBoolean(ConstantData.PREF_ALREADY_LOGIN, false);
                Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(login_intent);
                getActivity().finish();
                break;
        }

    }
}
