/*
 * Shows the stored details of one tracked device. onCreateView takes the device id from the host
 * activity's intent extra and loads the matching rows from the local devicelist table into
 * infoDatas. It then binds the views and, if any row was found, fills them from the first row. The
 * shared database adapter in ConstantData is opened on first use. The icon is chosen from the
 * row's icon id, and the ACC text is parsed as JSON into ON or OFF.
 */
package com.zenberel.manager.tracker.TrackDetail;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberel.manager.tracker.Data.ConstantData;
import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class InfoFragment extends Fragment {
    /**
     * Holds the rows read for the device, of which only the first is shown; it stays null if the
     * query returns no cursor.
     */
    private ArrayList<MarkerData> infoDatas;
    private TextView txt_info_name, txt_info_uniqueId, txt_info_sim_number,
            txt_info_status,txt_info_last_update, txt_info_model, txt_info_coordinate, txt_info_ACC, txt_info_GPS_Time,
            txt_info_speed,txt_info_numberplate;
    private ImageView img_info_icon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        String deviceID = getActivity().getIntent().getStringExtra(ConstantData.EXTRAS_ID);
        // The extra holds the id inside its last parentheses, so "Truck 1 (356)" gives "356"; if
        // there is no ')' at all, substring throws.
        deviceID = deviceID.substring(deviceID.lastIndexOf("(") + 1, deviceID.lastIndexOf(")"));
        getInfo(deviceID);
        txt_info_name = (TextView) view.findViewById(R.id.txt_info_name);
        txt_info_uniqueId = (TextView) view.findViewById(R.id.txt_info_uniqueId);
        txt_info_sim_number = (TextView) view.findViewById(R.id.txt_info_sim_number);
        txt_info_numberplate = (TextView) view.findViewById(R.id.txt_info_numberplate);
        txt_info_status = (TextView) view.findViewById(R.id.txt_info_status);
        txt_info_GPS_Time = (TextView) view.findViewById(R.id.txt_info_GPS_Time);
        txt_info_last_update = (TextView) view.findViewById(R.id.txt_info_last_update);
        txt_info_speed = (TextView) view.findViewById(R.id.txt_info_speed);
        txt_info_coordinate = (TextView) view.findViewById(R.id.txt_info_coordinate);
        txt_info_ACC = (TextView) view.findViewById(R.id.txt_info_ACC);
        txt_info_model = (TextView) view.findViewById(R.id.txt_info_model);
        img_info_icon = (ImageView) view.findViewById(R.id.img_info_icon);
        // fillInfo needs both the loaded rows and the bound views, so it runs last; with no
        // matching row the views keep their layout text.
        if(infoDatas!=null&&infoDatas.size()>0){
            fillInfo();
        }
        return view;
    }

    private void getInfo(String deviceId) {
        // The adapter is a shared static, so it is created and opened here only if no other screen
        // has done that already.
        if(ConstantData.dbAdapter==null){
            ConstantData.dbAdapter=new GPS_DBAdapter(getActivity());
            ConstantData.dbAdapter.open();
        }//end:if
       String sql = "SELECT * from devicelist Where device_id = ?";
        // The id is passed as a bound argument for the '?' placeholder and is not spliced into the
        // SQL text.
        Cursor cursor=ConstantData.dbAdapter.execQuery(sql,new String[]{deviceId});
        if(cursor!=null){
            // The list is created even when there are no rows, which leaves infoDatas non-null but
            // empty.
            infoDatas=new ArrayList<MarkerData>();
            if(cursor.getCount()>0){
                // Each row is copied column by column into a MarkerData, with every column looked
                // up by name.
                while(cursor.moveToNext()){
                    MarkerData markerData=new MarkerData();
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
                    infoDatas.add(markerData);
                }
            }//end:if
            // The cursor can be closed here because all its data has already been copied into
            // infoDatas.
            cursor.close();
        }
    }

    private void fillInfo() {
        // Concatenating with "" turns a null field into the text "null" instead of failing.
        txt_info_name.setText("" + infoDatas.get(0).getDevice_Name());
        txt_info_uniqueId.setText("" + infoDatas.get(0).getUniqueId());
        txt_info_sim_number.setText("" + infoDatas.get(0).getPhoneNumber());
        txt_info_numberplate.setText("" + infoDatas.get(0).getNumberplate());
        txt_info_status.setText(""+infoDatas.get(0).getStatus());
        txt_info_last_update.setText(""+infoDatas.get(0).getTime());
        txt_info_model.setText("" + infoDatas.get(0).getProtocol());
        // Shown as latitude,longitude, for example 12.5,-3.25.
        txt_info_coordinate.setText(infoDatas.get(0).getLatitude() + "," + infoDatas.get(0).getLongitude());
        txt_info_ACC.setText("" + getACC(infoDatas.get(0).getAcc()));
        // Icon ids 1 to 5 map to truck, bike, bus, cartop1 and suv, so an icon id of 3 shows the
        // bus; any other value keeps the mobile drawable.
        int iconId = R.drawable.mobile;
        if(infoDatas.get(0).getIconId()==1){
            iconId = R.drawable.truck;
        }else if((infoDatas.get(0).getIconId()==2)){
            iconId = R.drawable.bike;
        }
        else if((infoDatas.get(0).getIconId()==3)){
            iconId = R.drawable.bus;
        }
        else if((infoDatas.get(0).getIconId()==4)){
            iconId = R.drawable.cartop1;
        }
        else if((infoDatas.get(0).getIconId()==5)){
            iconId = R.drawable.suv;
        }
        img_info_icon.setBackground(getResources().getDrawable(iconId));
    }

    /**
     * Parses str_acc as a JSON object and reads its ignition flag: {"ignition":true} gives ON and
     * {"ignition":false} gives OFF. A missing ignition key, or text that does not parse, yields an
     * empty string.
     */
    public String getACC(String str_acc) {
        String isOn="";
        try {
            JSONObject objectACC = new JSONObject(str_acc);
            if(objectACC.has("ignition")) {
                if (objectACC.getBoolean("ignition")) {
                  return "ON";
                }else{
                  return "OFF";
            }}else {
                return isOn;
            }
        } catch (Exception e) {
        }
        return isOn;
    }

}
