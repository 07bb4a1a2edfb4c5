/*
 * Service endpoint urls, each built by appending a script name to MAIN_URL, so URL_LOGIN is
 * MAIN_URL followed by login.php; changing MAIN_URL moves every endpoint at once.
 */
package com.zenberel.manager.tracker.HttpConnection;

public class WebServicesURLs {
    //MAIN URL
        public static final String MAIN_URL = "https://fleet-service.example:8090/managerapp/";

    // Login and change Password
        public static final String URL_LOGIN= MAIN_URL + "login.php";
        public static final String URL_CHANGEPASSWORD= MAIN_URL + "change_password.php";

    public static final String URL_GET_VEHICLE_LIST= MAIN_URL+"get_vehiclelist.php";
    public static final String URL_GET_VEHICLE_DETAIL = MAIN_URL+"get_vehicledetail.php";

    public static final String URL_PLAYBACK = MAIN_URL+"playback.php";
}//end:WebServicesURLs()
