// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final JSONObject graphObject;
    private final Exception error;

    Response(JSONObject graphObject, Exception error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getGraphObject() {
        return graphObject;
    }

    public Exception getError() {
        return error;
    }
}
