package com.games.snapbatch;

import org.apache.http.client.methods.HttpPatch;

/**
 * A PATCH request (account settings updates).
 */
public class SnapBatch_HttpPatch extends HttpPatch {

    public SnapBatch_HttpPatch(String url) {
        super(url);
    }
}
