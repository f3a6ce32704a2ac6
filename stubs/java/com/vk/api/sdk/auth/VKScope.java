// Stand-in for the VK sign-in service: the access scopes asked for at sign-in.
package com.vk.api.sdk.auth;

public enum VKScope
{
    PHOTOS
}
