/*
 * Signs a user in and caches their account locally. On launch it skips straight to MainActivity
 * when the shared-preference login flag is set; otherwise it reads the username and password
 * fields, checks that neither is empty, and posts them through WebRequest, which answers through
 * onRequestCompleted or onRequestError. A successful reply replaces the local profile and group
 * tables with the returned profile and groups, then stores the login flag and user id and opens
 * MainActivity. ConstantData.dbAdapter is a shared static adapter that is opened here on first
 * use, and isTableExists relies on it already being set.
 */
package com.zenberel.manager.tracker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.HttpConnection.WebRequest;
import com.zenberel.manager.tracker.HttpConnection.WebServiceConstants;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;
import com.zenberel.manager.tracker.database.GPS_DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebRequest.WebRequestListener{

    private LinearLayout ll_login_signin;
    private EditText edt_login_password , edt_login_username;
    private String str_Email , str_Password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ConstantData.statusbarColor(R.color.color_blue,this);
        // The preference holder is a static instance rebuilt here with this context; the login
        // check below and onRequestCompleted both read it through the static field, so it must be
        // set before either runs.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(this);
        // Still signed in: MeFragment's logout resets this flag before it shows this screen again.
        if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getBoolean(ConstantData.PREF_ALREADY_LOGIN)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips the view binding below, so a finishing activity never attaches
            // the sign-in listener.
            return;
        }
        ll_login_signin = (LinearLayout) findViewById(R.id.ll_login_signin);
        edt_login_password = (EditText) findViewById(R.id.edt_login_password);
        edt_login_username = (EditText) findViewById(R.id.edt_login_username);
        ll_login_signin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_login_signin:
                // The text is copied into fields so callApi can read it later; only emptiness is
                // checked here, not email format.
                str_Email = edt_login_username.getText().toString();
                str_Password = edt_login_password.getText().toString();
                // The username is checked first, so a tap shows at most one field error; callApi
                // runs only when both fields are non-empty.
                if(TextUtils.isEmpty(edt_login_username.getText().toString())){
                    edt_login_username.setError(getResources().getString(R.string.str_Invalid_Email));
                }else {
                    if (TextUtils.isEmpty(edt_login_password.getText())){
                        edt_login_password.setError(getResources().getString(R.string.str_Empty_Password));
                    }else{
                        callApi();
                    }
                }

                break;
        }
    }

    /**
     * Returns false for null; otherwise true only when the whole text matches the platform's
     * Patterns.EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onRequestCompleted(String result) {
        JSONObject jsonObject_sub;
        if(result != null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 0){
                    Toast.makeText(LoginActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }else{
                    Log.e("result",""+result);
                    jsonObject_sub = jsonObject.getJSONObject("profile");
                    // The adapter is opened lazily here because isTableExists dereferences it, so
                    // this check must come before those calls.
                    if(ConstantData.dbAdapter==null){
                        ConstantData.dbAdapter = new GPS_DBAdapter(this);
                        ConstantData.dbAdapter.open();
                    }
                    String sql  = "";
                    // Old rows are cleared so both tables hold only this account's data; the
                    // existence check keeps the delete from running against a table that was never
                    // created.
                    if(isTableExists(GPS_DatabaseHelper.TABLE_NAME_GROUP))
                    {
                        sql = "delete from group_data";
                        ConstantData.dbAdapter.execSQL(sql);
                    }
                    if(isTableExists(GPS_DatabaseHelper.TABLE_NAME_PROFILE))
                    {
                        sql = "delete from profile";
                        ConstantData.dbAdapter.execSQL(sql);
                    }
                    ContentValues contentValuesaccountData = new ContentValues();
                    contentValuesaccountData.put("user_id", jsonObject_sub.getString("user_id"));
                    contentValuesaccountData.put("first_name", jsonObject_sub.getString("first_name"));
                    contentValuesaccountData.put("last_name", ""+jsonObject_sub.getString("last_name"));
                    contentValuesaccountData.put("company_name", jsonObject_sub.getString("company_name"));
                    contentValuesaccountData.put("phone_number", jsonObject_sub.getString("phone_number"));
                    contentValuesaccountData.put("expirationDate", jsonObject_sub.getString("expirationDate"));
                    contentValuesaccountData.put("maxNumOfDevices", jsonObject_sub.getString("maxNumOfDevices"));
                    ConstantData.dbAdapter.insertTableData(GPS_DatabaseHelper.TABLE_NAME_PROFILE, contentValuesaccountData);
                    // Each element becomes one group row; an empty array leaves the group table
                    // empty after the delete above.
                    JSONArray jsonObject_sub_array = jsonObject.getJSONArray("groups");
                    for (int i = 0; i < jsonObject_sub_array.length(); i++) {
                        JSONObject jsonObject_sub_group = jsonObject_sub_array.getJSONObject(i);
                        ContentValues contentValuesaccountDataGroup = new ContentValues();
                        contentValuesaccountDataGroup.put("group_id", jsonObject_sub_group.getString("group_id"));
                        contentValuesaccountDataGroup.put("group_name", jsonObject_sub_group.getString("group_name"));
                        ConstantData.dbAdapter.insertTableData(GPS_DatabaseHelper.TABLE_NAME_GROUP, contentValuesaccountDataGroup);
                    }
                    // The flag and user id are written only after every insert has succeeded, so
                    // an exception earlier leaves the flag unset and the next launch shows this
                    // screen again.
                    ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putBoolean(ConstantData.PREF_ALREADY_LOGIN,true);
                    ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_KEY_USER_ID,jsonObject_sub.getString("user_id"));
                    Intent intent_Login = new Intent(this , MainActivity.class);
                    startActivity(intent_Login);
                    // Finishing removes this screen, so back from MainActivity does not return to
                    // the login form.
                    finish();
                }
            }catch (Exception e){
                    Log.e("Login error" , "" + e.toString());
                    Toast.makeText(LoginActivity.this,getString(R.string.str_Request_failed),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestError(String errorMessage) {
        Toast.makeText(LoginActivity.this,getString(R.string.str_Request_failed),Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up sqlite_master for a table whose name equals tableName; any matching row gives true.
     * A null cursor counts as missing, and the cursor is closed on both non-null paths.
     */
    public boolean isTableExists(String tableName) {
        Cursor cursor = ConstantData.dbAdapter.execQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    private void callApi(){
        // With no connection a toast is shown and nothing is sent.
        if(WebRequest.isConnectionAvailable(this)){
            Bundle params = new Bundle();
            params.putString(ConstantData.PARAM_EMAIL, ""+ str_Email);
            params.putString(ConstantData.PARAM_PASSWORD,""+str_Password);
            // This activity is passed as the listener, so the reply comes back in
            // onRequestCompleted or onRequestError.
            new WebRequest(LoginActivity.this , LoginActivity.this , WebServiceConstants.REQUEST_TYPE_POST , "https://api.tracker.example:8090/managerapp/login.php", params , true).execute();
        }else{
            Toast.makeText(LoginActivity.this,getString(R.string.str_NoInternetAvailable),Toast.LENGTH_SHORT).show();
        }
    }
}
