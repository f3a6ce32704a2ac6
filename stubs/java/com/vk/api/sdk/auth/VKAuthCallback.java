// Stand-in for the VK sign-in service: the sign-in result callback of VK.onActivityResult.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public interface VKAuthCallback
{
    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException authException);
}
