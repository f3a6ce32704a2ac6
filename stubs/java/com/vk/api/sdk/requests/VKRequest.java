// Stand-in for the VK sign-in service: an API method call with its parameters, run by VK.execute.
package com.vk.api.sdk.requests;

import java.util.HashMap;
import java.util.Map;

public class VKRequest<T>
{
    private final String method;
    private final Map<String, Object> params = new HashMap<>();

    public VKRequest(String method, String version)
    {
        this.method = method;
    }

    public VKRequest<T> addParam(String name, Object value)
    {
        params.put(name, value);
        return this;
    }

    public String getMethod()
    {
        return method;
    }

    public Object getParam(String name)
    {
        return params.get(name);
    }
}
