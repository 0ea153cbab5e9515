package com.belravel.common.android.network;

/**
 * The result of one request: the response code and, when the request succeeded, its body.
 */
public class Connection {

    /** The request got a successful response and its body was read. */
    public boolean dataValid;
    public byte[] data;
    /** The HTTP response code; 0 when no response came. */
    public int code;

    public boolean successfulResponse() {
        return code >= 200 && code < 300;
    }

    public static String errorPopupMessage(Connection connection) {
        return errorPopupMessage(connection.code);
    }

    public static String errorPopupMessage(int code) {
        if (code == 0) return "Unable to connect. Please check your network connection and try again.";
        if (code == 404) return "The requested content could not be found.";
        return "The server could not be reached (error " + code + "). Please try again later.";
    }
}
