package chaser.app.controllers;

import chaser.app.App;
import chaser.app.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * One shared client for the web service. Paths are relative to R.string.web_service_url, and the
 * stored api key goes along as the Authorization header.
 */
public class WebServiceClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();
    // loopj 1.4.4 reaches a handler only weakly while its answer waits on the main looper, so a
    // garbage collection could drop the answer: the latest handlers are held here.
    private static final LinkedList<AsyncHttpResponseHandler> recent = new LinkedList<AsyncHttpResponseHandler>();

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url(path), params, keep(handler));
    }

    public static void post(String path, JSONObject body, AsyncHttpResponseHandler handler) {
        client.post(null, url(path), entity(body), body == null ? null : "application/json", keep(handler));
    }

    public static void put(String path, JSONObject body, AsyncHttpResponseHandler handler) {
        client.put(null, url(path), entity(body), body == null ? null : "application/json", keep(handler));
    }

    public static void delete(String path, AsyncHttpResponseHandler handler) {
        client.delete(url(path), keep(handler));
    }

    private static AsyncHttpResponseHandler keep(AsyncHttpResponseHandler handler) {
        recent.add(handler);
        if (recent.size() > 50) {
            recent.removeFirst();
        }
        return handler;
    }

    private static String url(String path) {
        String apiKey = UserController.getInstance().getApiKey();
        if (apiKey != null) {
            client.addHeader("Authorization", apiKey);
        } else {
            client.removeHeader("Authorization");
        }
        return App.getResString(R.string.web_service_url) + path;
    }

    private static StringEntity entity(JSONObject body) {
        if (body == null) {
            return null;
        }
        try {
            return new StringEntity(body.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
