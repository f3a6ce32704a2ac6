// Stand-in for the VK sign-in service: the account a sign-in returned.
package com.vk.api.sdk.auth;

public class VKAccessToken
{
    private final int userId;

    public VKAccessToken(int userId)
    {
        this.userId = userId;
    }

    public int getUserId()
    {
        return userId;
    }
}
