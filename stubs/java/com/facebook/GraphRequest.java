// Stand-in for the Facebook sign-in service: the "me" request, answered from the signed-in
// account (the current Profile) when the token is that account's.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest
{
    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback)
    {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback)
    {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    public void executeAsync()
    {
        // The answer is built from the current Profile with no network call, unlike the Facebook
        // SDK, which sends the request to the Graph API.
        JSONObject answer = answerMe();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }

    /** The signed-in account as JSON, with the asked "fields" (all if none asked); null if not signed in. */
    private JSONObject answerMe()
    {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || token == null || profile.getId() == null || !profile.getId().equals(token.getUserId()))
        {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        List<String> asked = fields == null ? Arrays.asList("id", "picture") : Arrays.asList(fields.split("\\s*,\\s*"));
        try
        {
            JSONObject me = new JSONObject();
            if (asked.contains("id"))
            {
                me.put("id", profile.getId());
            }
            if (asked.contains("picture") && profile.getPictureUrl() != null)
            {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", profile.getPictureUrl())));
            }
            return me;
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
