package com.mobile.androidapprecharge;

public class clsVariables {
    // Base address of the backend; it points at this machine, where the stand-in backend of stubs/ runs
    // (on a device: adb reverse tcp:8080 tcp:8080).
    public static String Url = "http://localhost:8080/";
}
