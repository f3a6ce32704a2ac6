/*
 * Builds a Retrofit RestAdapter on OkHttp against Constant.ServerLink, with 25-second read and
 * connect timeouts. It exposes the AppsService proxy generated from that adapter.
 */
package com.garbevan.scanword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {
    private AppsService apiService;
    private RestAdapter restAdapter;

    public RestService() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(25, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(25, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder().setEndpoint(Constant.ServerLink)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.FULL).build();

        apiService = restAdapter.create(AppsService.class);
    }

    public AppsService getService() {
        return apiService;
    }

}
