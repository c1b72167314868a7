// Stand-in for Fast Android Networking's listener, written for this app because no package registry
// serves that library. Java for the same reason as JSONObjectRequestListener (platform types).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
