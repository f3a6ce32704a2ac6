// Stand-in for the Facebook sign-in service: the token and user id a sign-in returned.
package com.facebook;

public class AccessToken
{
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId)
    {
        this.token = token;
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
