package com.belravel.nba.mobile.accounts.api.base;

import com.google.gson.Gson;

/**
 * The sign-on server's error answer ({"title": ..., "message": ...}). The last failure's title and
 * message are also kept in errorTitle and errorMessage, which the screens show.
 */
public class SSOErrorResponse {

    public static String errorTitle = "Sign In Failed";
    public static String errorMessage = "Please try again later.";

    public String title;
    public String message;

    /** Reads the error body; without one (no connection, or no JSON) the message tells the code. */
    public static SSOErrorResponse fromResponse(int code, byte[] body) {
        SSOErrorResponse response = null;
        if (body != null) {
            try {
                response = new Gson().fromJson(new String(body, "UTF-8"), SSOErrorResponse.class);
            } catch (Exception e) {
                response = null;
            }
        }
        if (response == null) response = new SSOErrorResponse();
        if (response.title == null) response.title = "Sign In Failed";
        if (response.message == null) {
            response.message = code == 0 ? "Unable to reach the sign-in server. Please check your connection."
                    : "The sign-in server answered with error " + code + ". Please try again later.";
        }
        errorTitle = response.title;
        errorMessage = response.message;
        return response;
    }
}
