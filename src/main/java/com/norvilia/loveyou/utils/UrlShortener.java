/*
 * Requests a shortened form of a URL from a remote service and hands the result to the caller on
 * the main thread. A network failure, an unsuccessful response, an unparsable body or an empty
 * result each fall back to the original URL. Both response handlers therefore deliver a URL to the
 * callback.
 */
package com.norvilia.loveyou.utils;

import android.os.Handler;
import android.os.Looper;

import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlShortener
{
    public interface ShortenCallback
    {
        void onResult(String shortUrl);
    }

    public static void shorten(final String url, final ShortenCallback callback)
    {
        // The request carries the source parameter and the long URL as url_long.
        Params params = new Params();
        params.put("source", "YOUR_APP_KEY");
        params.put("url_long", url);

        HTTP_REQUEST.HTTP_CHANGE.execute(params, new EmptyResponseCallback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                // onRequestFinished is called before the result is reported on both paths.
                onRequestFinished();

                notifyResult(url);
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                onRequestFinished();

                String shortUrl = null;
                if (response.isSuccessful())
                {
                    try
                    {
                        String json = response.body().string();
                        json = json.trim();
                        // Only a JSON array body is read, and only the url_short field of its
                        // first object. Any other body shape leaves the short URL null.
                        if (json.startsWith("["))
                        {
                            JSONArray jsonArray = new JSONArray(json);
                            if (jsonArray.length() > 0)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                if (jsonObject != null)
                                {
                                    shortUrl = jsonObject.optString("url_short");
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The body of an unsuccessful response is closed without being read.
                    response.body().close();
                }
                // fall back to the original url when no short url was returned
                if(!StringUtils.isEmptyOrNull(shortUrl))
                    notifyResult(shortUrl);
                else notifyResult(url);
            }

            private void notifyResult(final String result)
            {
                if (callback != null)
                {
                    // Posting through a main-looper handler delivers the result on the main
                    // thread, whichever thread runs this callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
