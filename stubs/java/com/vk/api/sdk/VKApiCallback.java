// Stand-in for the VK sign-in service: the answer callback of VK.execute.
package com.vk.api.sdk;

public interface VKApiCallback<T>
{
    void success(T result);

    void fail(Exception error);
}
