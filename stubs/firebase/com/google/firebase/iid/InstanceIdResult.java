// Stand-in of Firebase (push service, not served here and needing Google's servers): only the members this app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
