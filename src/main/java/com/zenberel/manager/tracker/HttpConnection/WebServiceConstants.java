/*
 * Shared constants for the web layer: an MM/dd/yyyy date format and the GET and POST request-type
 * strings that WebRequest uses.
 */
package com.zenberel.manager.tracker.HttpConnection;

import java.text.SimpleDateFormat;

public class WebServiceConstants {
    // Date format
    public static final SimpleDateFormat simpleDateFormatWS = new SimpleDateFormat("MM/dd/yyyy");

    //Request type
    public static final String REQUEST_TYPE_GET = "GET";
    public static final String REQUEST_TYPE_POST = "POST";

}//end:WebServiceConstants()
