// Stand-in for AQuery's request callback (com.androidquery.callback.AjaxCallback): fetches a URL
// with the shared OkHttp client and answers on the main thread with the body as the asked type
// (String, JSONObject, JSONArray or byte[]; null when the request failed or the body doesn't parse).
package com.androidquery.callback;

import android.os.Handler;
import android.os.Looper;

import com.androidquery.util.AQUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AjaxCallback<T> {
    public void callback(String url, T object, AjaxStatus status) {
    }

    public void async(final String url, final Class<T> type) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            answer(main, url, null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, e.getMessage(), null));
            return;
        }
        AQUtility.clientHTTP().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(main, url, null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try {
                    byte[] body = response.body() != null ? response.body().bytes() : null;
                    if (response.isSuccessful() && body != null) result = transform(body, type);
                } catch (Exception e) {
                    result = null;
                } finally {
                    response.close();
                }
                answer(main, url, result, new AjaxStatus(response.code(), response.message(), response.headers()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T transform(byte[] body, Class<T> type) throws Exception {
        if (type == byte[].class) return (T) body;
        String text = new String(body, "UTF-8");
        if (type == String.class) return (T) text;
        if (type == JSONObject.class) return (T) new JSONObject(text);
        // Any other asked type, such as XmlDom or Bitmap, gives null here, unlike AQuery, which
        // also turns a body into those types.
        if (type == JSONArray.class) return (T) new JSONArray(text);
        return null;
    }

    private void answer(Handler main, final String url, final T result, final AjaxStatus status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback(url, result, status);
            }
        });
    }
}
