/*
 * Shows the devices stored under PREF_OFFLINE_LIST, grouped into expandable categories by group
 * name. onCreateView parses the stored JSON into MarkerData and calls getGroupList, which builds
 * one GroupCategory per distinct group. onStart then wraps that list in a new MovieCategoryAdapter
 * each time the fragment starts. The data is read only when the view is created, so restarts show
 * the same snapshot until the view is created again.
 */
package com.zenberel.manager.tracker.Fragment.Targets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.Fragment.Targets.Expandeble.GroupCategory;
import com.zenberel.manager.tracker.Fragment.Targets.Expandeble.MovieCategoryAdapter;
import com.zenberel.manager.tracker.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Offline_Fragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView_default;
    String strAllData, strOfflineData;

    private ArrayList<MarkerData> targetDatas_offline = new ArrayList<MarkerData>();

    private ArrayList<String> targetDatas_Group = new ArrayList<String>();

    private ArrayList<GroupCategory> targetDatas_List = new ArrayList<GroupCategory>();

    private ArrayList<MarkerData> targetDatas_Child = new ArrayList<MarkerData>();

    private boolean isDefaultShow=false, isTestShow=false;

    MovieCategoryAdapter adapter;

    public Offline_Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_all, container, false);

        recyclerView_default=(RecyclerView) view.findViewById(R.id.recycler_view_default);

        // Replaces the shared static preference instance before reading from it.
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());

        Gson gson = new Gson();

        strOfflineData = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_OFFLINE_LIST);
        Type type = new TypeToken<ArrayList<MarkerData>>() {}.getType();
        // If the parse yields null, the first size() call in getGroupList throws and the catch
        // logs it, leaving an empty category list.
        targetDatas_offline = gson.fromJson(strOfflineData, type);
        getGroupList();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses targetDatas_List as built in onCreateView; unlike AllFragment, no expand/collapse
        // listener is attached.
        adapter = new MovieCategoryAdapter(getActivity(), targetDatas_List);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_default.setLayoutManager(mLayoutManager);
        recyclerView_default.setItemAnimator(new DefaultItemAnimator());
        recyclerView_default.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
    }

    private void  getGroupList()
    {
        try {
            //---Group the devices by group name----//
            targetDatas_Group = new ArrayList<>();
            targetDatas_List = new ArrayList<>();


            // Collects distinct group names in first-seen order: devices A in g1, B in g2 and C in
            // g1 give [g1, g2].
            for (int i = 0; i < targetDatas_offline.size(); i++)
            {
                if (!targetDatas_Group.contains(targetDatas_offline.get(i).getGroup_name()))
                {
                    targetDatas_Group.add(targetDatas_offline.get(i).getGroup_name());
                }

            }

            for (int j=0;j<targetDatas_Group.size();j++)
            {
                // A fresh child list per group, since each GroupCategory keeps the one it
                // receives; the example ends as g1:[A, C] and g2:[B].
                targetDatas_Child = new ArrayList<>();
                for (int i=0;i<targetDatas_offline.size();i++ )
                {
                    // A null group name is listed by the first pass but makes equals throw here;
                    // the catch logs it and only the categories built before it remain.
                    if (targetDatas_Group.get(j).equals(targetDatas_offline.get(i).getGroup_name()))
                    {

                        // Only name, status, id, group name and icon are copied into the new
                        // object.
                        MarkerData item=new MarkerData();

                        item.setDevice_Name(targetDatas_offline.get(i).getDevice_Name());
                        item.setStatus(targetDatas_offline.get(i).getStatus());
                        item.setDevice_Id(targetDatas_offline.get(i).getDevice_Id());
                        item.setGroup_name(targetDatas_offline.get(i).getGroup_name());
                        item.setIconId(targetDatas_offline.get(i).getIconId());
                        targetDatas_Child.add(item);

                    }
                }

                GroupCategory groupCategory = new GroupCategory(targetDatas_Group.get(j), targetDatas_Child);
                targetDatas_List.add(groupCategory);

            }

        }

        catch (Exception e)
        {
            // Errors are only logged, and the screen shows whatever categories were built before
            // the failure.
            Log.e("Target Fragment Database:", "" + e.toString());
        }
    }



}
