// Stand-in for the VK sign-in service: the account a sign-in returned.
package com.vk.api.sdk.auth;

public class VKAccessToken
{
    private final int userId;
    private final String accessToken;

    public VKAccessToken(int userId, String accessToken)
    {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public int getUserId()
    {
        return userId;
    }
}
