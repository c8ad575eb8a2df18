package com.mediatek.elian;

// Define used constants here
public class Constants {

    // the setting camstatus.url points the status service elsewhere, such as a loopback stand-in
    public static final String BASEURLASMX = System.getProperty("camstatus.url", "http://live.camstatus.example/gjstatusapi/statusapi.asmx?WSDL");

    // the camera's login for its param.cgi, user:password; the setting camera.login gives a changed one
    public static final String CAMERA_LOGIN = System.getProperty("camera.login", "admin:admin");

    public static final int REQUEST_CODE_CAM_STATUS =100;
    public static final int WEBSERVICE_TIMEOUT = 10000;

    public static final int CAMERA = 123;
    public static final int MICROPHONE = 124;
    public static final int PHONE = 125;
    public static final int STORAGE = 126;
    public static final int LOCATION = 127;
}
