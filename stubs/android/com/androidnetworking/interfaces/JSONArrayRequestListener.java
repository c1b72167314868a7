// Stand-in for Fast Android Networking's listener, written for this app because no package registry
// serves that library. Java for the same reason as JSONObjectRequestListener (platform types).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;
import org.json.JSONArray;

public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
