/*
 * Shows a tracker detail screen whose footer switches between track, playback and info views, each
 * placed into the fm_container_sub container as a fresh fragment. Selecting playback first opens a
 * time-range dialog, and the dialog's radio choice, label and begin/end dates are written to the
 * shared ZENBEREL_Manager_SharedPreference instance. Closing that dialog by OK, Cancel, Back or an
 * outside tap shows the playback fragment. A speed popup stores the chosen speed and applies it
 * through ConstantData.setSpeed. onCreate must create the shared preference instance before
 * onStart, the click handlers or the dialog read it.
 */
package com.zenberel.manager.tracker.TrackDetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the click listener for the footer tabs, the header back button and the two header icons,
 * routing every click through one switch on the view id.
 */
public class TrackDetailActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Replaced with a new Dialog on each showDialog call; the OK and Cancel handlers dismiss
     * whichever dialog is current.
     */
    private Dialog dialog;
    private RadioGroup radio_select_time,radio_select_speed;
    private TextView txt_cancel,txt_ok;
    private LinearLayout ll_Footer_Main,ll_Footer_Sub,ll_header_back,ll_footer_track,ll_footer_playback,
    ll_footer_info;
    private ImageView img_footer_track,img_footer_playback,img_footer_info,img_refresh,img_speed;
    private TextView txt_footer_track,txt_footer_playback,txt_footer_info,txt_begin_time,txt_end_time;
    private FragmentTransaction fragmentTransaction;
    /**
     * Record which time field opened the shared date picker, so the single listener knows which
     * text view to fill.
     */
    private boolean isedt_BeginClicked = false,isedt_End_Clicked = false;
    private SimpleDateFormat mFormatterSend = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format for the begin and end fields, on a 12-hour clock with an AM/PM marker; only
     * the part before the first space is later stored.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
    private LinearLayout ll_header_refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_track_detail);

        ll_Footer_Main = (LinearLayout) findViewById(R.id.ll_main);
        ll_Footer_Sub = (LinearLayout) findViewById(R.id.ll_sub_Part);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        ll_header_refresh = (LinearLayout) findViewById(R.id.ll_header_refresh);

        ll_footer_track = (LinearLayout) findViewById(R.id.ll_footer_track);
        ll_footer_playback = (LinearLayout) findViewById(R.id.ll_footer_playback);
        ll_footer_info = (LinearLayout) findViewById(R.id.ll_footer_info);

        txt_footer_track = (TextView) findViewById(R.id.txt_footer_track);
        txt_footer_playback = (TextView) findViewById(R.id.txt_footer_playback);
        txt_footer_info = (TextView) findViewById(R.id.txt_footer_info);

        img_footer_track = (ImageView) findViewById(R.id.img_footer_track);
        img_footer_playback = (ImageView) findViewById(R.id.img_footer_playback);
        img_footer_info = (ImageView) findViewById(R.id.img_footer_info);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        img_speed = (ImageView) findViewById(R.id.img_speed);

        /**
         *   show sub layout and hide main part
         */
        ll_Footer_Main.setVisibility(View.GONE);
        ll_Footer_Sub.setVisibility(View.VISIBLE);
        ll_header_back.setVisibility(View.VISIBLE);
        ll_header_refresh.setVisibility(View.INVISIBLE);

        /**
         *   set click listener
         */
        ll_footer_track.setOnClickListener(this);
        ll_footer_playback.setOnClickListener(this);
        ll_footer_info.setOnClickListener(this);
        ll_header_back.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        img_speed.setOnClickListener(this);

        /**
         *   set default value
         */
        img_footer_track.setColorFilter(getResources().getColor(R.color.color_green));
        txt_footer_track.setTextColor(getResources().getColor(R.color.color_green));
        // Sets the static shared instance that onStart, onClick and showDialog use without a null
        // check, so it has to be created here before any of them run.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(TrackDetailActivity.this);

        /**
         *   show default fragment : TrackFragment
         */
        Fragment trackFragment = new TrackFragment();
        // A new transaction is begun for every fragment swap because a FragmentTransaction can be
        // committed only once.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fm_container_sub,trackFragment).commit();

        /**
         * 	Apply the saved speed if the user has chosen one
         */
        if(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_PLAYBACK_ID_SPEED) != null){
            ConstantData.setSpeed(TrackDetailActivity.this);
        }
    }
    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so the saved time choice is reset to today (id
        // and label) and the speed icon is hidden each time.
        img_speed.setVisibility(View.INVISIBLE);
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putInt(ConstantData.PREF_PLAYBACK_ID_TIME, R.id.rb_today);
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME,getResources().getString(R.string.str_playback_dailog_today));
        super.onStart();
    }
    @Override
    public void onClick(View v) {
        // Each tab case marks its own icon and label green and the other two black, so exactly one
        // tab looks selected after any tab click.
        switch (v.getId()) {
            case R.id.ll_footer_track:
                // The header icons belong to playback mode only, so the track tab hides them.
                ll_header_refresh.setVisibility(View.INVISIBLE);
                img_speed.setVisibility(View.INVISIBLE);
                img_refresh.setVisibility(View.INVISIBLE);
                img_footer_track.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_track.setTextColor(getResources().getColor(R.color.color_green));
                img_footer_playback.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_playback.setTextColor(getResources().getColor(R.color.color_black));
                img_footer_info.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_info.setTextColor(getResources().getColor(R.color.color_black));

                // A new TrackFragment replaces whatever fragment is in the container, dropping its
                // previous state.
                Fragment trackFragment = new TrackFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fm_container_sub,trackFragment).commit();
                break;
            case R.id.ll_footer_playback:
                // Unlike the other tabs, playback does not swap the fragment here;
                // PlaybackFragment is shown only once the time dialog closes through showUI.
                img_speed.setVisibility(View.VISIBLE);
                ll_header_refresh.setVisibility(View.VISIBLE);
                img_refresh.setVisibility(View.VISIBLE);
                // In playback mode the refresh icon is reused as a clock that reopens the time
                // dialog (see the img_refresh case).
                img_refresh.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                img_footer_playback.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_playback.setTextColor(getResources().getColor(R.color.color_green));
                img_footer_track.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_track.setTextColor(getResources().getColor(R.color.color_black));
                img_footer_info.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_info.setTextColor(getResources().getColor(R.color.color_black));
                showDialog();
                break;
            case R.id.ll_footer_info:
                ll_header_refresh.setVisibility(View.INVISIBLE);
                img_speed.setVisibility(View.INVISIBLE);
                img_refresh.setVisibility(View.INVISIBLE);
                img_footer_info.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_info.setTextColor(getResources().getColor(R.color.color_green));
                img_footer_playback.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_playback.setTextColor(getResources().getColor(R.color.color_black));
                img_footer_track.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_track.setTextColor(getResources().getColor(R.color.color_black));

                Fragment infoFragment = new InfoFragment();
                fragmentTransaction  = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fm_container_sub,infoFragment).commit();
                break;
            case R.id.ll_header_back:
                img_speed.setVisibility(View.INVISIBLE);
                // Restores the circular-arrow icon before the activity finishes.
                img_refresh.setImageDrawable(getResources().getDrawable(R.drawable.circular_arrow));
                finish();
                break;
            case R.id.img_speed:
                // The popup is anchored to the speed icon that was tapped and rebuilt from the
                // menu resource on each tap.
                PopupMenu popup = new PopupMenu(TrackDetailActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                MenuItem settingsMenuItem;
                // A stored menu id of 0 is treated as "no choice yet", so the normal item is
                // highlighted instead.
                if(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID) !=0){
                    settingsMenuItem = popup.getMenu().findItem(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID));
                }else{
                    settingsMenuItem = popup.getMenu().findItem(R.id.normal);
                }
                // Wrapping the title in a green span marks the current speed; because the menu is
                // inflated fresh, only that one item ends up green.
                SpannableString s = new SpannableString(settingsMenuItem.getTitle());
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_green)), 0, s.length(), 0);
                settingsMenuItem.setTitle(s);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference == null){
                            ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(TrackDetailActivity.this);
                        }
                        // The title is saved for ConstantData.setSpeed and onCreate, and the item
                        // id is saved so the next popup can highlight the same entry.
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_ID_SPEED, item.getTitle().toString());
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putInt(ConstantData.PREF_PLAYBACK_ID,item.getItemId());
                        ConstantData.setSpeed(TrackDetailActivity.this);
                        return true;
                    }
                });
                popup.show();
                break;
            // While the playback tab is active this icon is the clock, so tapping it reopens the
            // time dialog.
            case R.id.img_refresh:
                showDialog();
                break;
        }
    }
    /**
     * Builds a new time dialog each time and reassigns the dialog view fields, so the date picker
     * listener always writes into the dialog currently on screen.
     */
    private void showDialog(){
        dialog = new Dialog(TrackDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time);
        txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        radio_select_time = (RadioGroup) dialog.findViewById(R.id.radio_select_time);
        txt_begin_time = (TextView) dialog.findViewById(R.id.txt_begin_time);
        txt_end_time = (TextView) dialog.findViewById(R.id.txt_end_time);
        // setOnClickListener below makes these views clickable again, so the clickability that
        // counts is the one set in the restore block further down.
        txt_end_time.setClickable(false);
        txt_begin_time.setClickable(false);

        txt_begin_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one flag is true at a time, so onDateTimeSet fills just the field that was
                // tapped.
                isedt_BeginClicked = true;
                isedt_End_Clicked = false;
                // The picker always starts at the current moment, not at the time already shown in
                // the field.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setIndicatorColor(getResources().getColor(R.color.color_green))
                        .build()
                        .show();
            }
        });

        txt_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isedt_BeginClicked = false;
                isedt_End_Clicked = true;
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setIndicatorColor(getResources().getColor(R.color.color_green))
                        .build()
                        .show();
            }
        });

        // A stored id of 0 is treated like user-defined: both fields are enabled and start at the
        // current time. This block runs after the listeners are attached, so its clickable
        // settings override the ones setOnClickListener applied.
        if(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME) == 0){
            radio_select_time.check(R.id.rb_userdefine);
            txt_end_time.setClickable(true);
            txt_begin_time.setClickable(true);
            txt_begin_time.setText(""+mFormatter.format(System.currentTimeMillis()));
            txt_end_time.setText(""+mFormatter.format(System.currentTimeMillis()));
        }else{
            // The saved radio button is checked before the change listener is attached below, so
            // restoring it does not fire the listener or write the preference again.
            radio_select_time.check(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME));
            if(ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME) == R.id.rb_userdefine){
                txt_end_time.setClickable(true);
                txt_begin_time.setClickable(true);
                txt_begin_time.setText(""+mFormatter.format(System.currentTimeMillis()));
                txt_end_time.setText(""+mFormatter.format(System.currentTimeMillis()));
            }else{
                // Preset ranges need no dates, so the fields are cleared and disabled.
                txt_end_time.setClickable(false);
                txt_begin_time.setClickable(false);
                txt_end_time.setText("");
                txt_begin_time.setText("");
            }
        }
        radio_select_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The choice is saved as soon as it changes, before OK, so closing with Cancel
                // still keeps the new selection.
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putInt(ConstantData.PREF_PLAYBACK_ID_TIME, checkedId);
                if(checkedId == R.id.rb_userdefine){
                    txt_end_time.setClickable(true);
                    txt_begin_time.setClickable(true);
                    txt_begin_time.setText(""+mFormatter.format(System.currentTimeMillis()));
                    txt_end_time.setText(""+mFormatter.format(System.currentTimeMillis()));
                    // For user-defined ranges the saved label is the date-range string; the actual
                    // dates are stored only when OK is pressed.
                    ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME, getResources().getString(R.string.str_playback_param_daterange));
                }else{
                    // Switching away from user-defined clears both fields so no old range stays on
                    // screen.
                    txt_end_time.setClickable(false);
                    txt_begin_time.setClickable(false);
                    txt_end_time.setText("");
                    txt_begin_time.setText("");
                    // Each preset radio id is paired with its own label string under
                    // PREF_PLAYBACK_STRING_TIME.
                    if(checkedId == R.id.rb_today){
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME,getResources().getString(R.string.str_playback_dailog_today));
                    }else if(checkedId == R.id.rb_yesteday){
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME, getResources().getString(R.string.str_playback_dailog_yesterday));
                    }else if(checkedId == R.id.rb_hourago){
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME, getResources().getString(R.string.str_playback_param_hour_ago));
                    }else if(checkedId == R.id.rb_userdefine){
                        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME, getResources().getString(R.string.str_playback_param_daterange));
                    }
                }
            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener below, so showUI runs exactly once
                // on this path.
                dialog.dismiss();
                showUI();
            }
        });
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begin and end dates are stored only for a user-defined range, where id 0 counts
                // as user-defined as in the restore block; presets keep only their radio id and
                // label.
                if (ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME) == R.id.rb_userdefine || ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getInt(ConstantData.PREF_PLAYBACK_ID_TIME)  == 0) {
                    String str_BeginTime = txt_begin_time.getText().toString();
                    String str_EndTime = txt_end_time.getText().toString();
                    // A field formatted with mFormatter holds the date, a space, then time and
                    // AM/PM, so cutting at the first space keeps only the yyyy-MM-dd date.
                    str_BeginTime = str_BeginTime.substring(0, str_BeginTime.indexOf(" "));
                    str_EndTime = str_EndTime.substring(0, str_EndTime.indexOf(" "));
                    ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME_BEGIN, str_BeginTime);
                    ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_PLAYBACK_STRING_TIME_END, str_EndTime);
                }
                // showUI runs before the dismiss call, so the playback fragment is already placed
                // when the dialog closes.
                showUI();
                dialog.dismiss();
            }
        });
        // Back or a tap outside the dialog counts as Cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back or an outside tap reaches here without going through the OK handler, so no
                // begin or end date is saved on this path.
                showUI();
            }
        });
        dialog.show();
    }
    /**
     * Replaces the container's current fragment with a new PlaybackFragment; OK, Cancel and the
     * cancel listener all use it.
     */
    private void  showUI(){
        Fragment playbackFragment = new PlaybackFragment();
        fragmentTransaction  = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fm_container_sub,playbackFragment).commit();
    }

    /**
     * One listener serves both date fields; the isedt flags set by the field that opened the
     * picker decide which one receives the date.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date)
        {
            if (isedt_BeginClicked){
                // Formats with the same mFormatter pattern, keeping the space that the OK handler
                // cuts at.
                txt_begin_time.setText(""+mFormatter.format(date));
            }
            if (isedt_End_Clicked){
                txt_end_time.setText(""+mFormatter.format(date));
            }
        }
        // Cancelling the picker leaves both fields showing their previous text.
        @Override
        public void onDateTimeCancel()
        {

        }
    };

}
