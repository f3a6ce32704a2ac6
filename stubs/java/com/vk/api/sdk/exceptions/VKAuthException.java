// Stand-in for the VK sign-in service: a cancelled or failed sign-in.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception
{
    public VKAuthException(String message)
    {
        super(message);
    }
}
