/*
 * Builds the OkHttp client builder used for API calls. It sets two-minute read, connect and write
 * timeouts and an optional 5 MB response cache in the network cache directory. A BASIC-level
 * logging interceptor sends each line to the SDK logger. A header interceptor tags every request
 * with user agent, referer and service name. Each call returns a new, unbuilt builder, so callers
 * can add to it before calling build.
 */
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;
import com.zoho.desk.common.ZohoDeskCommonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class ZohoNetworkProvider {


    public static OkHttpClient.Builder getClientBuilder(){

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                ZohoDeskPortalSDK.Logger.checkAndLogMessage(message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC );
        Cache cache=null;
        if(ZohoDeskAPIImpl.getNetworkCacheDir() != null){
            // 5 * 1024 * 1024 = 5,242,880 bytes; with no cache directory the builder gets a null
            // cache, which leaves response caching off.
            cache=new Cache(ZohoDeskAPIImpl.getNetworkCacheDir(), 5 * 1024 * 1024);
        }

        OkHttpClient.Builder client = new OkHttpClient
                .Builder().readTimeout(2, TimeUnit.MINUTES).connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).cache(cache);
        client.addInterceptor(loggingInterceptor);

        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
                // Headers are added in order, and an IllegalArgumentException from any of them is
                // swallowed. If the user agent is rejected, neither referer nor service header is
                // added, but the request still goes out.
                try {
                    requestBuilder.addHeader("user-agent", ZohoDeskCommonUtil.getUserAgentToSend());

                    requestBuilder.addHeader("referer", APIProviderUtil.getReferer());

                    requestBuilder.addHeader("X-ZOHO-SERVICE", "asap-android");

                } catch (IllegalArgumentException ignored){}
                // The builder holds the logging interceptor from the start, so this never adds it
                // a second time
                if(ZohoDeskPortalSDK.Logger.isLogsEnabled() && !client.interceptors().contains(loggingInterceptor)){
                    client.addInterceptor(loggingInterceptor);
                }
                // The rebuilt request, with whatever headers succeeded, continues down the chain.
                return chain.proceed(requestBuilder.build());

            }
        });

        return client;
    }


}
