// Stand-in for Fast Android Networking's request and its builders (com.androidnetworking.common.ANRequest),
// written for this app because no package registry serves that library. Requests really go over HTTP
// through OkHttp 3; answers and errors are delivered on the Android main thread.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

class ANRequest internal constructor(
    private val client: OkHttpClient,
    private val makeRequest: () -> Request,
    private val downloadTo: File? = null,
) {
    private var progressListener: DownloadProgressListener? = null

    fun getAsJSONObject(listener: JSONObjectRequestListener) =
        fetch({ JSONObject(it) }, { listener.onResponse(it) }, { listener.onError(it) })

    fun getAsJSONArray(listener: JSONArrayRequestListener) =
        fetch({ JSONArray(it) }, { listener.onResponse(it) }, { listener.onError(it) })

    fun setDownloadProgressListener(listener: DownloadProgressListener): ANRequest = apply { progressListener = listener }

    /** Saves the answer's body to dirPath/fileName (the folder is made when missing). */
    fun startDownload(listener: DownloadListener) {
        val file = checkNotNull(downloadTo) { "startDownload needs a request made by AndroidNetworking.download" }
        worker.execute {
            val outcome = try {
                client.newCall(makeRequest()).execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        val error = serverError(response, body?.string())
                        Runnable { listener.onError(error) }
                    } else {
                        save(body, file)
                        Runnable { listener.onDownloadComplete() }
                    }
                }
            } catch (e: Exception) {
                file.delete()
                val error = connectionError(e)
                Runnable { listener.onError(error) }
            }
            onMain(outcome)
        }
    }

    private fun save(body: ResponseBody, file: File) {
        file.parentFile?.mkdirs()
        val total = body.contentLength()
        var done = 0L
        var reported = 0L
        body.byteStream().use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    done += n
                    if (done - reported >= 65536) {
                        reported = done
                        progress(done, total)
                    }
                }
            }
        }
        if (reported != done || done == 0L) progress(done, total)
    }

    private fun progress(done: Long, total: Long) {
        val listener = progressListener ?: return
        onMain(Runnable { listener.onProgress(done, total) })
    }

    private fun <T> fetch(parse: (String) -> T, onResponse: (T) -> Unit, onError: (ANError) -> Unit) {
        worker.execute {
            val outcome = try {
                client.newCall(makeRequest()).execute().use { response ->
                    val text = response.body()?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = serverError(response, text)
                        Runnable { onError(error) }
                    } else {
                        try {
                            val value = parse(text)
                            Runnable { onResponse(value) }
                        } catch (e: JSONException) {
                            val error = ANError(e.message, 0, text, "parseError", response, e)
                            Runnable { onError(error) }
                        }
                    }
                }
            } catch (e: Exception) {
                val error = connectionError(e)
                Runnable { onError(error) }
            }
            onMain(outcome)
        }
    }

    /** The headers, client and cache choice every builder keeps. */
    private class Parts {
        val headers = mutableListOf<Pair<String, String>>()
        var client: OkHttpClient? = null
        var noCache = false

        fun header(key: String, value: String?) {
            // A missing value (the app passes tokens read with getString(..., null)) sends no header.
            if (value != null) headers += key to value
        }

        fun build(url: () -> HttpUrl, body: RequestBody?, method: String, downloadTo: File? = null): ANRequest =
            ANRequest(client ?: defaultClient, {
                val request = Request.Builder().url(url()).method(method, body)
                headers.forEach { (k, v) -> request.addHeader(k, v) }
                if (noCache) request.cacheControl(CacheControl.FORCE_NETWORK)
                request.build()
            }, downloadTo)
    }

    class GetRequestBuilder(private val url: String) {
        private val parts = Parts()
        private val query = mutableListOf<Pair<String, String?>>()

        fun addHeaders(key: String, value: String?): GetRequestBuilder = apply { parts.header(key, value) }

        /** A null value is sent as the bare name (`?key`). */
        fun addQueryParameter(key: String, value: String?): GetRequestBuilder = apply { query += key to value }

        /**
         * The priority is ignored in this stub: each request is handed straight to a thread from
         * an unbounded cached pool. Fast Android Networking instead orders waiting requests in its
         * executor by Priority.
         */
        fun setPriority(priority: Priority): GetRequestBuilder = this

        fun setOkHttpClient(client: OkHttpClient?): GetRequestBuilder = apply { parts.client = client }

        fun build(): ANRequest = parts.build({
            val builder = HttpUrl.get(url).newBuilder()
            query.forEach { (k, v) -> builder.addQueryParameter(k, v) }
            builder.build()
        }, null, "GET")
    }

    open class PostRequestBuilder internal constructor(private val url: String, private val method: String) {
        constructor(url: String) : this(url, "POST")

        private val parts = Parts()
        private var body: RequestBody? = null

        fun addHeaders(key: String, value: String?): PostRequestBuilder = apply { parts.header(key, value) }

        fun addJSONObjectBody(json: JSONObject?): PostRequestBuilder = apply { body = jsonBody(json?.toString()) }

        fun addJSONArrayBody(json: JSONArray?): PostRequestBuilder = apply { body = jsonBody(json?.toString()) }

        /**
         * As in GetRequestBuilder, the priority has no effect here, unlike the library's
         * priority-ordered executor.
         */
        fun setPriority(priority: Priority): PostRequestBuilder = this

        fun setOkHttpClient(client: OkHttpClient?): PostRequestBuilder = apply { parts.client = client }

        fun build(): ANRequest = parts.build({ HttpUrl.get(url) }, body ?: RequestBody.create(null, ByteArray(0)), method)

        private fun jsonBody(text: String?): RequestBody? = text?.let { RequestBody.create(JSON, it) }
    }

    class PutRequestBuilder(url: String) : PostRequestBuilder(url, "PUT")

    /** multipart/form-data POST: text fields and files, in the order they are added. */
    class MultiPartBuilder(private val url: String) {
        private val parts = Parts()
        private val body = MultipartBody.Builder().setType(MultipartBody.FORM)

        fun addHeaders(key: String, value: String?): MultiPartBuilder = apply { parts.header(key, value) }

        fun addMultipartParameter(key: String, value: String?): MultiPartBuilder =
            apply { if (value != null) body.addFormDataPart(key, value) }

        fun addMultipartFile(key: String, file: File): MultiPartBuilder =
            apply { body.addFormDataPart(key, file.name, RequestBody.create(MediaType.get("application/octet-stream"), file)) }

        fun setPriority(priority: Priority): MultiPartBuilder = this

        fun build(): ANRequest = parts.build({ HttpUrl.get(url) }, body.build(), "POST")
    }

    class DownloadBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
        private val parts = Parts()
        /**
         * The tag is stored but never read, so it can't be used to cancel this download; in Fast
         * Android Networking, AndroidNetworking.cancel(tag) cancels requests by their tag, and
         * this stub's AndroidNetworking has no cancel call.
         */
        private var tag: Any? = null

        fun addHeaders(key: String, value: String?): DownloadBuilder = apply { parts.header(key, value) }

        fun setTag(tag: Any?): DownloadBuilder = apply { this.tag = tag }

        fun setPriority(priority: Priority): DownloadBuilder = this

        /** Always fetch from the network, never from an HTTP cache. */
        fun doNotCacheResponse(): DownloadBuilder = apply { parts.noCache = true }

        fun setOkHttpClient(client: OkHttpClient?): DownloadBuilder = apply { parts.client = client }

        fun build(): ANRequest = parts.build({ HttpUrl.get(url) }, null, "GET", File(dirPath, fileName))
    }

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")

        private val defaultClient by lazy { OkHttpClient() }

        private val worker = Executors.newCachedThreadPool { task ->
            Thread(task, "ANRequest").apply { isDaemon = true }
        }

        private fun onMain(task: Runnable) {
            Handler(Looper.getMainLooper()).post(task)
        }

        private fun serverError(response: Response, body: String?) =
            ANError("HTTP ${response.code()} ${response.message()}", response.code(), body, "responseFromServerError", response, null)

        private fun connectionError(e: Exception) = ANError(e.message ?: e.toString(), 0, null, "connectionError", null, e)
    }
}
