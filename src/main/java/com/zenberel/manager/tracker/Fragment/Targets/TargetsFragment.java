/*
 * Shows the tracked devices in three tabs (all, online and offline), each titled with a count.
 * When the view is created, getList reads the device rows and the group rows from the local
 * database into MarkerData entries. It adds a blank placeholder entry for each group that no
 * device row names, then splits the entries by status and counts the named ones. It also stores
 * the three lists as JSON in shared preferences. setupViewPager then builds the tabs, whose
 * fragments are created without arguments. The header refresh control highlights the monitor
 * footer and swaps the activity's container to a MonitorFragment.
 */
package com.zenberel.manager.tracker.Fragment.Targets;

import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.Fragment.Monitor.MonitorFragment;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class TargetsFragment extends Fragment implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout ll_header_refresh, ll_footer_monitor, ll_footer_targets, ll_footer_me;
    private ImageView img_footer_monitor, img_footer_targets, img_footer_me;
    private TextView txt_footer_monitor, txt_footer_targets, txt_footer_me;
    /**
     * Holds the entries whose status matches the online text, placeholders included.
     */
    private ArrayList<MarkerData> targetDatas_online = new ArrayList<>();
    private ArrayList<MarkerData> targetDatas_offline = new ArrayList<>();
    private ArrayList<MarkerData> targetDatas_All = new ArrayList<>();
    /**
     * Holds the group name of every device row, with one entry per device, so a name can repeat.
     * getList uses it to decide which groups get a placeholder.
     */
    private ArrayList<String> targetDatas_isAlredyExist = new ArrayList<>();

    /**
     * These counts skip entries with an empty device name, so placeholders never raise them. They
     * are read only to build the tab titles.
     */
    private int online = 0;
    private int offline = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targets, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The header and footer views belong to the host activity's layout, not to this fragment's
        // view, so they are found through getActivity(). They must already exist there.
        ll_header_refresh = (LinearLayout) getActivity().findViewById(R.id.ll_header_refresh);

        ll_footer_monitor = (LinearLayout) getActivity().findViewById(R.id.ll_footer_monitor);
        ll_footer_targets = (LinearLayout) getActivity().findViewById(R.id.ll_footer_targets);
        ll_footer_me = (LinearLayout) getActivity().findViewById(R.id.ll_footer_me);

        txt_footer_monitor = (TextView) getActivity().findViewById(R.id.txt_footer_monitor);
        txt_footer_targets = (TextView) getActivity().findViewById(R.id.txt_footer_targets);
        txt_footer_me = (TextView) getActivity().findViewById(R.id.txt_footer_me);

        img_footer_monitor = (ImageView) getActivity().findViewById(R.id.img_footer_monitor);
        img_footer_targets = (ImageView) getActivity().findViewById(R.id.img_footer_targets);
        img_footer_me = (ImageView) getActivity().findViewById(R.id.img_footer_me);

        // getList has to run before setupViewPager, because the tab titles include the online and
        // offline counts that it computes.
        getList();

        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The tabs are created from the adapter's page titles, so the adapter must be set on the
        // pager first.
        tabLayout.setupWithViewPager(viewPager);
        ll_header_refresh.setOnClickListener(this);

        // Child 0 of the TabLayout is the strip that holds the tab views. It gets a grey divider,
        // 2 by 1 pixels and inset by 20 pixels, between neighbouring tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.color_gray));
        drawable.setSize(2, 1);
        linearLayout.setDividerPadding(20);
        linearLayout.setDividerDrawable(drawable);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The first title shows the sum of the two counts. For example, with online = 3 and
        // offline = 2 the all tab ends in "[5]". An entry whose status matches neither test
        // appears in the all list but adds to neither count.
        adapter.addFragment(new AllFragment(), getResources().getString(R.string.str_Target_all) + "[" + (online + offline) + "]");
        adapter.addFragment(new OnlineFragment(), getResources().getString(R.string.str_Target_online) + "[" + online + "]");
        adapter.addFragment(new Offline_Fragment(), getResources().getString(R.string.str_Target_offline) + "[" + offline + "]");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the pages and their titles in two parallel lists, filled in the same order by
     * addFragment. Index i of one list always belongs with index i of the other.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed when the data
            // set changes, so it rebuilds all of them.
            return POSITION_NONE;
        }

    }

    /**
     * Fills targetDatas_All and the online and offline lists, and sets the two counts. Any
     * exception is logged and swallowed. In that case the lists and counts stay as far as the code
     * got.
     */
    private void getList() {
        try {
            // The database adapter is a static field shared through ConstantData. It is created
            // and opened on first use and then reused.
            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter = new GPS_DBAdapter(getActivity());
                ConstantData.dbAdapter.open();
            }
            String sql = "SELECT * from devicelist";
            Cursor cursor = ConstantData.dbAdapter.execQuery(sql, null);
            if (cursor != null) {
                // Columns are looked up by name, so each one must exist in devicelist. A missing
                // column makes the getter throw, and the catch below absorbs it.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MarkerData markerData = new MarkerData();

                        markerData.setDevice_Id(cursor.getString(cursor.getColumnIndex("device_id")));
                        markerData.setDevice_Name(cursor.getString(cursor.getColumnIndex("devicename")));
                        markerData.setNumberplate(cursor.getString(cursor.getColumnIndex("numberplate")));
                        markerData.setIconId(cursor.getInt(cursor.getColumnIndex("icon_id")));
                        markerData.setUniqueId(cursor.getString(cursor.getColumnIndex("uniqueId")));
                        markerData.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                        markerData.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                        markerData.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                        markerData.setTime(cursor.getString(cursor.getColumnIndex("time")));
                        markerData.setAcc(cursor.getString(cursor.getColumnIndex("acc")));
                        markerData.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        markerData.setCourse(cursor.getString(cursor.getColumnIndex("course")));
                        markerData.setProtocol(cursor.getString(cursor.getColumnIndex("protocol")));
                        markerData.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                        markerData.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
                        markerData.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                        markerData.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));

                        // Recording each device's group name means that any group with at least
                        // one device gets no placeholder.
                        targetDatas_isAlredyExist.add(cursor.getString(cursor.getColumnIndex("group_name")));
                        targetDatas_All.add(markerData);
                    }
                }
                cursor.close();
            }

            // Add a placeholder entry for every group that has no devices
            String sql_group = "SELECT * from group_data";
            Cursor cursor_group = ConstantData.dbAdapter.execQuery(sql_group, null);
            if (cursor_group != null) {
                if (cursor_group.getCount() > 0) {
                    while (cursor_group.moveToNext()) {
                        MarkerData markerData = new MarkerData();
                        // A placeholder carries empty strings and icon id 0. Its empty device name
                        // is what MoviesViewHolder checks to draw the "no data" row.
                        markerData.setDevice_Id("");
                        markerData.setDevice_Name("");
                        markerData.setNumberplate("");
                        markerData.setIconId(0);
                        markerData.setUniqueId("");
                        markerData.setPhoneNumber("");
                        markerData.setLatitude(0.000);
                        markerData.setLongitude(0.000);
                        markerData.setTime("");
                        markerData.setAcc("");
                        markerData.setAddress("");
                        markerData.setCourse("");
                        markerData.setProtocol("");
                        markerData.setStatus("");
                        markerData.setSnippet("");

                        // Groups are matched by name, not by id. A group row whose name already
                        // appears among the devices is skipped. If two group rows share an unused
                        // name, both get a placeholder.
                        if (!targetDatas_isAlredyExist.contains(cursor_group.getString(cursor_group.getColumnIndex("group_name")))) {
                            markerData.setGroup_id(cursor_group.getString(cursor_group.getColumnIndex("group_id")));
                            markerData.setGroup_name(cursor_group.getString(cursor_group.getColumnIndex("group_name")));
                            targetDatas_All.add(markerData);
                        }
                    }
                }
                cursor_group.close();
            }


            // Both lists are replaced with new, empty ones here, so the split below starts empty.
            targetDatas_online = new ArrayList<>();
            targetDatas_offline = new ArrayList<>();
            for (int i = 0; i < targetDatas_All.size(); i++) {
                // The online test is an exact, case-insensitive match. The offline test below is a
                // case-sensitive substring check, so any status that contains the offline text
                // counts as offline.
                if (targetDatas_All.get(i).getStatus().equalsIgnoreCase(getResources().getString(R.string.str_Target_online))) {
                    if (!targetDatas_All.get(i).getDevice_Name().equalsIgnoreCase("")) {
                        online++;
                    }
                    targetDatas_online.add(targetDatas_All.get(i));
                } else if (targetDatas_All.get(i).getStatus().contains(getResources().getString(R.string.str_Target_offline))) {
                    if (!targetDatas_All.get(i).getDevice_Name().equalsIgnoreCase("")) {
                        offline++;
                    }
                    targetDatas_offline.add(targetDatas_All.get(i));
                }

                // The preferences are rewritten on every pass with the lists built so far. The
                // write after the last entry holds the complete lists. If targetDatas_All is
                // empty, nothing is written.
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());
                Gson gson = new Gson();
                String strOnlineData = gson.toJson(targetDatas_online);
                String strOfflineData = gson.toJson(targetDatas_offline);
                String strallData = gson.toJson(targetDatas_All);
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_ONLINE_LIST, strOnlineData);
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_OFFLINE_LIST, strOfflineData);
                ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.putString(ConstantData.PREF_ALL_LIST, strallData);
            }

        } catch (Exception e) {
            Log.e("Target Fragment Database:", "" + e.toString());
        }
    }


    @Override
    public void onClick(View view) {
        // Only the header refresh control is registered with this listener.
        switch (view.getId()) {
            case R.id.ll_header_refresh:

                // Colouring the monitor footer green and the other two black marks monitor as the
                // current section.
                img_footer_monitor.setColorFilter(getResources().getColor(R.color.color_green));
                txt_footer_monitor.setTextColor(getResources().getColor(R.color.color_green));

                img_footer_targets.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_targets.setTextColor(getResources().getColor(R.color.color_black));

                img_footer_me.setColorFilter(getResources().getColor(R.color.color_black));
                txt_footer_me.setTextColor(getResources().getColor(R.color.color_black));

                Fragment monitorFragment = new MonitorFragment();
                // commit schedules the replacement of whatever fm_container currently holds. It
                // does not run it immediately.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fm_container, monitorFragment).commit();


                break;


        }
    }

}
