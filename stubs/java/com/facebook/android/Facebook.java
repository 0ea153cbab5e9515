/*
 * Stand-in for the old Graph API client of the Facebook SDK (com.facebook.android.Facebook): request() asks the Graph
 * stand-in (stubs/server/stubs/SocialServer.java, at the app's setting facebook_graph_url) with the token of the
 * active session and returns the answer's body. Only the members the app calls.
 */
package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Facebook {

    public Facebook(String appId) {
    }

    public String request(String graphPath, Bundle parameters) throws IOException {
        Session session = Session.getActiveSession();
        if (session == null) throw new IOException("No Facebook session");
        Uri.Builder url = Uri.parse(session.getGraphUrl() + graphPath).buildUpon();
        for (String key : parameters.keySet()) {
            url.appendQueryParameter(key, parameters.getString(key));
        }
        if (session.isOpened()) url.appendQueryParameter("access_token", session.getAccessToken());
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
