// Stand-in for Fast Android Networking's error (com.androidnetworking.error.ANError), written for this
// app because no package registry serves that library. Java, not Kotlin: the app reads these values both
// as properties (anError.errorBody) and through the getters (anError.getErrorBody()), which only a Java
// class allows from Kotlin.
package com.androidnetworking.error;

import okhttp3.Response;

/** What went wrong with a request. */
public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;
    private final Response response;

    public ANError(String message, int errorCode, String errorBody, String errorDetail, Response response, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
        this.response = response;
    }

    /** The HTTP status of a non-2xx answer; 0 when there was no usable answer (connection or parse error). */
    public int getErrorCode() {
        return errorCode;
    }

    /** The answer's body text, when there was an answer; otherwise null. */
    public String getErrorBody() {
        return errorBody;
    }

    /** The kind of failure: "responseFromServerError", "connectionError" or "parseError". */
    public String getErrorDetail() {
        return errorDetail;
    }

    /** The OkHttp response (its body already read), when there was one; otherwise null. */
    public Response getResponse() {
        return response;
    }
}
