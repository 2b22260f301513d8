// Stand-in for Fast Android Networking's ANError (com.androidnetworking): that library isn't
// served by any registry reachable here. Java, as in the library, so Kotlin callers can write
// both errorCode and getErrorCode(). Not an Exception here: callers only read it, and Gson must
// be able to log it whole.
package com.androidnetworking.error;

public class ANError {
    private final int errorCode;
    private final String errorBody;

    /** errorCode is the HTTP status, 0 when no answer came (I/O or parse failure). */
    public ANError(int errorCode, String errorBody) {
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
