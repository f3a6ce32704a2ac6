// Stand-in for the Facebook sign-in service: the JSON answered to a GraphRequest (null if none).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject()
    {
        return jsonObject;
    }
}
