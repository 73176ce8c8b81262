package com.elnovik.connection;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elnovik.R;
import com.elnovik.utilities.SharedPreference;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The one HTTP client of the app. Paths are relative to the service's base URL; when the
 * SharedPreference "server_url" is set, every request goes to its scheme, host and port instead,
 * with the path and query kept.
 */
public class HTTPSConnection {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();

    static {
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(20, TimeUnit.SECONDS);
    }

    private final Context context;

    public HTTPSConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A full URL for a path of the service, or the URL itself redirected by "server_url". */
    public String resolve(String url) {
        if (!url.startsWith("http")) {
            url = context.getString(R.string.server_base_url) + url;
        }
        String serverUrl = SharedPreference.readString("server_url", "");
        if (TextUtils.isEmpty(serverUrl)) {
            return url;
        }
        Uri server = Uri.parse(serverUrl);
        return Uri.parse(url).buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority())
                .build().toString();
    }

    /** Blocking GET; the body, or IOException for a failure or a status other than 2xx. */
    public String getData(String url) throws IOException {
        return execute(new Request.Builder().url(resolve(url)).build());
    }

    /** Blocking POST of a JSON body; the response body, or IOException. */
    public String postData(String url, String json) throws IOException {
        return execute(new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)).build());
    }

    public void getDataAsync(String url, Callback callback) {
        sClient.newCall(new Request.Builder().url(resolve(url)).build()).enqueue(callback);
    }

    private String execute(Request request) throws IOException {
        Response response = sClient.newCall(request).execute();
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + request.urlString());
        }
        return body;
    }
}
