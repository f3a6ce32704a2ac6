// Stand-in for the Facebook sign-in service: sign-in by an activity result, whose extras give
// the account (user_id, access_token, optional picture) or an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager
{
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.action.LOGIN";

    private static final LoginManager instance = new LoginManager();

    private LoginManager()
    {
    }

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback)
    {
        ((CallbackManager.Impl) manager).register(REQUEST_CODE, (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void logOut()
    {
        // Only the current Profile is cleared, unlike the Facebook SDK, whose logOut also clears
        // the current access token.
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        // A plain intent with its own action is started, unlike the Facebook SDK, which opens its
        // own sign-in screen.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        if (resultCode == Activity.RESULT_CANCELED)
        {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null)
        {
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("picture")));
            callback.onSuccess(new LoginResult(new AccessToken(userId)));
            return;
        }
        callback.onError(new FacebookException(error != null ? error : "Sign-in failed: no user_id or access_token"));
    }
}
