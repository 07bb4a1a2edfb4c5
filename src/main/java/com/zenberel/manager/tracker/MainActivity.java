/*
 * Hosts three tab screens, monitor, targets and me, in the fm_container area, with a footer that
 * switches between them. Each tab tap tints that tab's icon and label green and the other two
 * black, then replaces the container with a new fragment instance. The header refresh button is
 * shown for monitor and targets and hidden for me. onCreate starts in the monitor state with the
 * sub footer gone and the back button invisible.
 */
package com.zenberel.manager.tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Fragment.Me.MeFragment;
import com.zenberel.manager.tracker.Fragment.Monitor.MonitorFragment;
import com.zenberel.manager.tracker.Fragment.Targets.TargetsFragment;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reassigned on every switch because a FragmentTransaction can be committed only once, so each
     * tab change begins a fresh one.
     */
    private FragmentTransaction fragmentTransaction;
    private LinearLayout ll_footer_monitor, ll_footer_targets, ll_footer_me , ll_Footer_Main ,  ll_Footer_Sub  ,ll_header_back;
    private LinearLayout ll_header_refresh;
    private TextView txt_footer_monitor, txt_footer_targets, txt_footer_me;
    private ImageView img_footer_monitor, img_footer_targets, img_footer_me , img_speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ConstantData.statusbarColor(R.color.color_blue,this);
        ll_Footer_Main = (LinearLayout) findViewById(R.id.ll_main);
        ll_Footer_Sub = (LinearLayout) findViewById(R.id.ll_sub_Part);
        ll_header_back = (LinearLayout) findViewById(R.id.ll_header_back);
        ll_header_refresh = (LinearLayout) findViewById(R.id.ll_header_refresh);
        ll_footer_monitor = (LinearLayout) findViewById(R.id.ll_footer_monitor);
        ll_footer_targets = (LinearLayout) findViewById(R.id.ll_footer_targets);
        ll_footer_me = (LinearLayout) findViewById(R.id.ll_footer_me);

        txt_footer_monitor = (TextView) findViewById(R.id.txt_footer_monitor);
        txt_footer_targets = (TextView) findViewById(R.id.txt_footer_targets);
        txt_footer_me = (TextView) findViewById(R.id.txt_footer_me);

        img_footer_monitor = (ImageView) findViewById(R.id.img_footer_monitor);
        img_footer_targets = (ImageView) findViewById(R.id.img_footer_targets);
        img_footer_me = (ImageView) findViewById(R.id.img_footer_me);
        img_speed = (ImageView) findViewById(R.id.img_speed);

        // GONE takes the sub footer out of the layout entirely, while INVISIBLE hides the back
        // button but keeps its space in the header.
        ll_Footer_Main.setVisibility(View.VISIBLE);
        ll_Footer_Sub.setVisibility(View.GONE);
        ll_header_back.setVisibility(View.INVISIBLE);
        ll_header_refresh.setVisibility(View.VISIBLE);

        ll_footer_monitor.setOnClickListener(this);
        ll_footer_targets.setOnClickListener(this);
        ll_footer_me.setOnClickListener(this);

        //Below Monitor Option
        img_footer_monitor.setColorFilter(getResources().getColor(R.color.color_green));
        txt_footer_monitor.setTextColor(getResources().getColor(R.color.color_green));

        Fragment monitorFragment = new MonitorFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace leaves a single fragment in the container, and no back-stack entry is added, so
        // back leaves the activity instead of stepping through tabs.
        fragmentTransaction.replace(R.id.fm_container , monitorFragment).commit();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_footer_monitor:
                setMonitor();
                break;
            case R.id.ll_footer_targets:
                // The same steps as setMonitor with the targets tab as the green one.
                ll_header_refresh.setVisibility(View.VISIBLE);
                img_footer_targets.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_targets.setTextColor(getResources().getColor(R.color.color_green));

                img_footer_monitor.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_monitor.setTextColor(getResources().getColor(R.color.color_black));

                img_footer_me.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_me.setTextColor(getResources().getColor(R.color.color_black));

                Fragment targetsFragment = new TargetsFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fm_container , targetsFragment).commit();
                break;
            case R.id.ll_footer_me:
                // The me tab is the only one that hides refresh; INVISIBLE keeps the header layout
                // from shifting.
                ll_header_refresh.setVisibility(View.INVISIBLE);
                img_footer_me.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_me.setTextColor(getResources().getColor(R.color.color_green));

                img_footer_targets.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_targets.setTextColor(getResources().getColor(R.color.color_black));

                img_footer_monitor.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_monitor.setTextColor(getResources().getColor(R.color.color_black));

                Fragment meFragment = new MeFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fm_container , meFragment).commit();

                break;
        }
    }

    /**
     * Also used by the monitor tab tap; it repeats onCreate's start state but also resets the
     * other two tabs to black, since one of them may be green by then.
     */
    private void setMonitor(){
        ll_header_refresh.setVisibility(View.VISIBLE);
        img_footer_monitor.setColorFilter(getResources().getColor(R.color.color_green));
        txt_footer_monitor.setTextColor(getResources().getColor(R.color.color_green));

        img_footer_targets.setColorFilter(getResources().getColor(R.color.color_black));
        txt_footer_targets.setTextColor(getResources().getColor(R.color.color_black));

        img_footer_me.setColorFilter(getResources().getColor(R.color.color_black));
        txt_footer_me.setTextColor(getResources().getColor(R.color.color_black));

        Fragment monitorFragment = new MonitorFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fm_container , monitorFragment).commit();
    }
}
