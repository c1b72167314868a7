// Stand-in for Fast Android Networking's listener, written for this app because no package registry
// serves that library. Java, not Kotlin: the app overrides these methods both with non-null and with
// nullable parameter types (onError(ANError) and onError(ANError?)), which only Java's platform types allow.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
