// Stand-in for the Facebook sign-in service: the user id a sign-in returned.
package com.facebook;

public class AccessToken
{
    private final String userId;

    public AccessToken(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
