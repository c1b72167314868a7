// Stand-in for Fast Android Networking (com.androidnetworking.AndroidNetworking), written for this app
// because no package registry serves that library. Real HTTP goes through OkHttp 3 (see common/ANRequest.kt).
package com.androidnetworking

import android.content.Context
import com.androidnetworking.common.ANRequest

object AndroidNetworking {
    /** Nothing to set up: every request uses the client it is given, or one shared default OkHttpClient. */
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun get(url: String): ANRequest.GetRequestBuilder = ANRequest.GetRequestBuilder(url)

    @JvmStatic
    fun post(url: String): ANRequest.PostRequestBuilder = ANRequest.PostRequestBuilder(url)

    @JvmStatic
    fun put(url: String): ANRequest.PutRequestBuilder = ANRequest.PutRequestBuilder(url)

    @JvmStatic
    fun upload(url: String): ANRequest.MultiPartBuilder = ANRequest.MultiPartBuilder(url)

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String): ANRequest.DownloadBuilder =
        ANRequest.DownloadBuilder(url, dirPath, fileName)
}
