// Stand-in for the VK sign-in service: sign-in by an activity result and "users.get" answered
// from the account that sign-in returned. Only what ActivityRating calls.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class VK
{
    public static final int REQUEST_CODE = 282;
    public static final String ACTION_LOGIN = "com.vk.api.sdk.action.LOGIN";

    // The signed-in account, as the last successful sign-in returned it (0 = none).
    private static int signedInUserId = 0;
    private static String signedInPhoto = null;

    public static void login(Activity activity, Collection<VKScope> scopes)
    {
        String[] names = new String[scopes.size()];
        int i = 0;
        for (VKScope scope : scopes)
        {
            names[i++] = scope.name();
        }
        // A plain intent with its own action is started, unlike the VK SDK, which opens the VK app
        // or its sign-in page.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("scopes", names);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback)
    {
        if (requestCode != REQUEST_CODE)
        {
            return false;
        }
        if (resultCode != Activity.RESULT_OK)
        {
            callback.onLoginFailed(new VKAuthException("Sign-in cancelled"));
            return true;
        }
        int userId = data == null ? 0 : data.getIntExtra("user_id", 0);
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (userId <= 0 || accessToken == null)
        {
            callback.onLoginFailed(new VKAuthException("Sign-in failed: no user_id or access_token"));
            return true;
        }
        signedInUserId = userId;
        signedInPhoto = data.getStringExtra("photo_100");
        callback.onLogin(new VKAccessToken(userId));
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // Only "users.get" is answered, from the account the last sign-in returned and with no
        // network call, unlike the VK SDK, which sends any method to the VK API.
        if (!"users.get".equals(request.getMethod()))
        {
            handler.post(() -> callback.fail(new Exception("Unknown method: " + request.getMethod())));
            return;
        }
        if (signedInUserId <= 0)
        {
            handler.post(() -> callback.fail(new Exception("Not signed in")));
            return;
        }
        String asked = String.valueOf(request.getParam("user_ids"));
        if (!asked.equals(String.valueOf(signedInUserId)))
        {
            handler.post(() -> callback.fail(new Exception("Unknown user: " + asked)));
            return;
        }
        JSONObject answer;
        try
        {
            JSONObject user = new JSONObject();
            user.put("id", signedInUserId);
            user.put("photo_100", signedInPhoto);
            answer = new JSONObject();
            answer.put("response", new JSONArray().put(user));
        }
        catch (JSONException e)
        {
            handler.post(() -> callback.fail(e));
            return;
        }
        final T result = (T) answer;
        handler.post(() -> callback.success(result));
    }
}
