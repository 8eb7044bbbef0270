/*
 * Process-wide OkHttp wrapper: getInstance lazily builds one client, and the GET and POST methods
 * either enqueue the call or execute it on the calling thread. Results go to a ResponseCallback
 * whose setCallbackOnMain flag is set true before enqueueing and false before a synchronous
 * onResponse.
 */
package com.norvilia.loveyou.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpManager {

    private final OkHttpClient client;

    private static HttpManager instance;

    private HttpManager(){
        client = new OkHttpClient();
        // The SslUtils socket factory and hostname verifier are installed only when the INDEX base
        // URL starts with lowercase https.
        if(HTTP_REQUEST.INDEX.getBaseURL().startsWith("https")) {
            client.setSslSocketFactory(SslUtils.createSocketFactory());
            client.setHostnameVerifier(SslUtils.createHostnameVerifier());
        }
        client.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
    }

    public static HttpManager getInstance(){
        // The second check inside the lock stops two threads that both saw null from each building
        // a client.
        if (instance == null){
            synchronized (HttpManager.class){
                if (instance == null){
                    instance = new HttpManager();
                }
            }
        }

        return instance;
    }

    public void getAsync(String url,Params params,ResponseCallback callback){
        Request request = new Request.Builder().url(url+"/?"+params.toUrlString()).build();
        callback.setCallbackOnMain(true);
        client.newCall(request).enqueue(callback);
    }

    public void getSync(String url,Params params,ResponseCallback callback){
        Request request = new Request.Builder().url(url+"/?"+params.toUrlString()).build();
        try {
            Response response = client.newCall(request).execute();
            callback.setCallbackOnMain(false);
            // An IOException thrown by onResponse is caught by the same block, so onFailure can
            // follow an onResponse call.
            callback.onResponse(response);
        } catch (IOException e) {
            callback.onFailure(request,e);
        }
    }

    public void postAsync(String url,Params params,ResponseCallback callback){
        // The method and body come from the builder that Params returns; only the URL is set here.
        Request request = params.build().url(url).build();
        callback.setCallbackOnMain(true);
        client.newCall(request).enqueue(callback);
    }

    public void postSync(String url,Params params,ResponseCallback callback){
        Request request = params.build().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            callback.setCallbackOnMain(false);
            callback.onResponse(response);
        } catch (IOException e) {
            callback.onFailure(request,e);
        }
    }
}
