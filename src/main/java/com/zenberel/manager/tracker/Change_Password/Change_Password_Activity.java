/*
 * Lets a signed-in user change their password by entering the old one and the new one twice.
 * onSave reads and checks the three fields, then posts them with the saved user id through
 * WebRequest. The reply comes back through onRequestCompleted or onRequestError. A reply whose
 * "status" is 0 only shows the server's message and keeps the screen open. Any other status shows
 * the message, clears the fields and closes the activity.
 */
package com.zenberel.manager.tracker.Change_Password;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.HttpConnection.WebRequest;
import com.zenberel.manager.tracker.HttpConnection.WebServiceConstants;
import com.zenberel.manager.tracker.R;

import org.json.JSONObject;

/**
 * Handles its own clicks, and receives the change-password reply as the WebRequest listener.
 */
public class Change_Password_Activity extends AppCompatActivity implements View.OnClickListener, WebRequest.WebRequestListener {

    private LinearLayout ll_password_old;
    private LinearLayout ll_password_new;
    private LinearLayout ll_password_new_again;
    private LinearLayout ll_me_save;
    private LinearLayout ll_me_cancel;

    private LinearLayout ll_header_back;
    private LinearLayout ll_header_refresh;

    private EditText edt_password_old;
    private EditText edt_password_new;
    private EditText edt_password_new_again;

    /**
     * Snapshots of the three fields. They are filled afresh from the EditTexts on every save, so
     * they are only current during and just after onSave.
     */
    private String str_password_old;
    private String str_password_new;
    private String str_password_new_again;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__password_);

        ConstantData.statusbarColor(R.color.color_blue, Change_Password_Activity.this);
        // Sets the shared static preference instance before any click can happen, because onSave
        // reads the stored user id through that static reference.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(Change_Password_Activity.this);

        ll_password_old = (LinearLayout) findViewById(R.id.ll_password_old);
        ll_password_new = (LinearLayout) findViewById(R.id.ll_password_new);
        ll_password_new_again = (LinearLayout) findViewById(R.id.ll_password_new_again);
        ll_me_save = (LinearLayout) findViewById(R.id.ll_me_save);
        ll_me_cancel = (LinearLayout) findViewById(R.id.ll_me_cancel);

        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        ll_header_refresh = (LinearLayout) findViewById(R.id.ll_header_refresh);

        edt_password_old = (EditText) findViewById(R.id.edt_password_old);
        edt_password_new = (EditText) findViewById(R.id.edt_password_new);
        edt_password_new_again = (EditText) findViewById(R.id.edt_password_new_again);


        // Hides the header's back and refresh buttons, since this screen has nothing to refresh
        // and Cancel closes it.
        ll_header_back.setVisibility(View.INVISIBLE);
        ll_header_refresh.setVisibility(View.INVISIBLE);


        ll_password_old.setOnClickListener(this);
        ll_password_new.setOnClickListener(this);
        ll_password_new_again.setOnClickListener(this);
        ll_me_save.setOnClickListener(this);
        ll_me_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save and cancel rows act. Clicks on the three password rows match no case and
        // do nothing.
        switch (v.getId()) {
            case R.id.ll_me_save:
                onSave();
                break;
            case R.id.ll_me_cancel:
                finish();
                break;
        }
    }

    private void onSave() {
        str_password_new = edt_password_new.getText().toString();
        str_password_new_again = edt_password_new_again.getText().toString();
        str_password_old = edt_password_old.getText().toString();
        // All three fields must be non-empty. TextUtils.isEmpty counts only a zero-length string
        // as empty, so a field holding just spaces passes.
        if (TextUtils.isEmpty(str_password_new) || TextUtils.isEmpty(str_password_new_again) || TextUtils.isEmpty(str_password_old)) {
            Toast.makeText(Change_Password_Activity.this, getResources().getString(R.string.str_Password_fieds), Toast.LENGTH_SHORT).show();
        } else {
            // The new password must match its confirmation exactly, including case, or a mismatch
            // toast is shown and nothing is sent.
            if (str_password_new.equals(str_password_new_again)) {
                // Connectivity is checked before building the request, so with no network the user
                // gets a toast and no request object is created.
                if (WebRequest.isConnectionAvailable(Change_Password_Activity.this)) {
                    String userid = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_KEY_USER_ID);

                    // The POST body carries the old password, the new password and the user id,
                    // under the keys defined in ConstantData.
                    Bundle param = new Bundle();
                    param.putString(ConstantData.PARAM_OLD_PASSWORD, "" + str_password_old);
                    param.putString(ConstantData.PARAM_NEW_PASSWORD, "" + str_password_new);
                    param.putString(ConstantData.PARAM_USER_ID, "" + userid);

                    // Runs the POST off the UI thread. The reply is delivered to
                    // onRequestCompleted or onRequestError on this same activity.
                    new WebRequest(Change_Password_Activity.this, Change_Password_Activity.this, WebServiceConstants.REQUEST_TYPE_POST, "https://api.tracker.example:8090/managerapp/change_password.php", param, false).execute();
                } else {
                    Toast.makeText(Change_Password_Activity.this, getString(R.string.str_NoInternetAvailable), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Change_Password_Activity.this, getResources().getString(R.string.str_Password_not_match), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestCompleted(String result) {
        JSONObject jsonObject;
        int status;
        String message;

        // A null result is dropped silently, with no toast and no change to the fields.
        if (result != null) {
            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getInt("status");
                // Status 0 keeps the entries so the user can correct them. For example,
                // {"status":0,"message":"..."} only shows the message.
                if (status == 0) {
                    message = jsonObject.getString("message");
                    Toast.makeText(Change_Password_Activity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-zero status shows the server message, empties all three fields and
                    // closes the screen.
                    Log.e("result", "" + result);
                    message = jsonObject.getString("message");
                    Toast.makeText(Change_Password_Activity.this, message, Toast.LENGTH_SHORT).show();
                    edt_password_new.setText("");
                    edt_password_new_again.setText("");
                    edt_password_old.setText("");
                    finish();
                }
            } catch (Exception e) {
                Log.e("Login error", "" + e.toString());
                Toast.makeText(Change_Password_Activity.this, getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestError(String error) {
        Toast.makeText(Change_Password_Activity.this, getString(R.string.str_Request_failed), Toast.LENGTH_SHORT).show();
    }
}
