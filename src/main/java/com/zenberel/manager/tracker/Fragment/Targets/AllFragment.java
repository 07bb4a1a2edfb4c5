/*
 * Shows every tracked device, grouped into expandable categories by group name. Each time the
 * fragment becomes menu-visible, it parses the JSON device list stored under PREF_ALL_LIST into
 * MarkerData objects. getGroupList then turns that list into one GroupCategory per distinct group.
 * onStart builds the MovieCategoryAdapter over the current targetDatas_List. Later visibility
 * changes rebuild the list and, once an adapter exists, swap in a new adapter over it.
 */
package com.zenberel.manager.tracker.Fragment.Targets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Data.ZENBEREL_Manager_SharedPreference;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.Fragment.Targets.Expandeble.ExpandableRecyclerAdapter;
import com.zenberel.manager.tracker.Fragment.Targets.Expandeble.GroupCategory;
import com.zenberel.manager.tracker.Fragment.Targets.Expandeble.MovieCategoryAdapter;
import com.zenberel.manager.tracker.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AllFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView_default;
    String strAllData;

    /**
     * Parsed contents of the stored JSON, reassigned on every visible transition.
     */
    private ArrayList<MarkerData> targetDatas_All = new ArrayList<MarkerData>();

    /**
     * Distinct group names in first-seen order; this order is also the order of the categories.
     */
    private ArrayList<String> targetDatas_Group = new ArrayList<String>();

    private ArrayList<GroupCategory> targetDatas_List = new ArrayList<GroupCategory>();

    /**
     * Scratch list; a new one is made for every group because each GroupCategory keeps the list it
     * was given.
     */
    private ArrayList<MarkerData> targetDatas_Child = new ArrayList<MarkerData>();

    private boolean isDefaultShow=false, isTestShow=false;

    MovieCategoryAdapter adapter;

    public AllFragment() {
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
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(getActivity());
        recyclerView_default=(RecyclerView) view.findViewById(R.id.recycler_view_default);
        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Only the visible transition reloads; hiding leaves the lists and adapter as they are.
        if (visible)
        {
            targetDatas_All = new ArrayList<>();

            Gson gson = new Gson();

            strAllData =  ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(ConstantData.PREF_ALL_LIST);
            Type type = new TypeToken<ArrayList<MarkerData>>() {}.getType();
            // If the parse yields null, getGroupList throws on size(), the empty catch swallows
            // it, and targetDatas_List is left as a new empty list.
            targetDatas_All = gson.fromJson(strAllData, type);

            getGroupList();
            // Shown again: the list built just now replaces the one the adapter shows.
            if (adapter != null) {
                // The replacement adapter gets no expand/collapse listener and reuses the layout
                // manager and animator that onStart set on the RecyclerView.
                adapter = new MovieCategoryAdapter(getActivity(), targetDatas_List);
                recyclerView_default.setAdapter(adapter);
            }

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is built from the list held at this point; setMenuVisibility gives a later
        // list to a new adapter.
        adapter = new MovieCategoryAdapter(getActivity(), targetDatas_List);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_default.setLayoutManager(mLayoutManager);
        recyclerView_default.setItemAnimator(new DefaultItemAnimator());
        // Both callbacks are empty, so expanding or collapsing a group triggers nothing here.
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
            }

            @Override
            public void onListItemCollapsed(int position) {
            }
        });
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
            // Both lists are replaced, not cleared; setMenuVisibility hands the new one to a new adapter.
            targetDatas_List = new ArrayList<>();


            // First pass: ArrayList.contains keeps each name once, so the work grows with devices
            // times groups. Devices A in g1, B in g2 and C in g1 give the names [g1, g2].
            for (int i = 0; i < targetDatas_All.size(); i++)
            {
                if (!targetDatas_Group.contains(targetDatas_All.get(i).getGroup_name()))
                {
                    targetDatas_Group.add(targetDatas_All.get(i).getGroup_name());
                }

            }

            for (int j=0;j<targetDatas_Group.size();j++)
            {
                targetDatas_Child = new ArrayList<>();
                for (int i=0;i<targetDatas_All.size();i++ )
                {
                    // Second pass gathers the devices of each name, so the example becomes g1:[A,
                    // C] and g2:[B]. A null group name passes the first pass but makes equals
                    // throw here, and the empty catch keeps only the categories built before it.
                    if (targetDatas_Group.get(j).equals(targetDatas_All.get(i).getGroup_name()))
                    {
                        // Only name, status, id, group name and icon are copied into a new object,
                        // so the adapter never holds the parsed instances.
                        MarkerData item=new MarkerData();
                        item.setDevice_Name(targetDatas_All.get(i).getDevice_Name());
                        item.setStatus(targetDatas_All.get(i).getStatus());
                        item.setDevice_Id(targetDatas_All.get(i).getDevice_Id());
                        item.setGroup_name(targetDatas_All.get(i).getGroup_name());
                        item.setIconId(targetDatas_All.get(i).getIconId());
                        targetDatas_Child.add(item);

                    }
                }

                GroupCategory groupCategory = new GroupCategory(targetDatas_Group.get(j), targetDatas_Child);
                targetDatas_List.add(groupCategory);

            }

        }


       catch (Exception e)
      {

      }
    }



}
