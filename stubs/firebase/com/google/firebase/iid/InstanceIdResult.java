// Stand-in for Firebase's push-token result, which cannot be had here (see README).
package com.google.firebase.iid;

/**
 * Stand-in for Firebase's push-token result: the token of this device.
 */
public interface InstanceIdResult {
    String getToken();
}
