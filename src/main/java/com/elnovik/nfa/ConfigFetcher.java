/*
 * Fetches the ad-network configuration for one ad type from a remote endpoint and keeps the last
 * good answer in shared preferences. fetchConfig first gives any cached response to the listener.
 * It then calls fetchFromNFA when nothing was cached or the cached copy is over two hours old, so
 * one call can reach the listener twice. Network results are parsed with Gson, and each network is
 * tagged with its ad unit and sorted. Valid results are written back to the cache and delivered on
 * the main thread through dispatchOnFetched. The respondedWithCached and nfaResponse fields are
 * shared between a call and its asynchronous callback.
 */
package com.elnovik.nfa;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elnovik.R;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.utilities.CacheUtil;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.NetworkUtil;
import com.elnovik.utilities.SharedPreference;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConfigFetcher {

    public static final int NATIVE = 0;
    public static final int INTERSTITIAL = 1;
    public static final int COMMENTS = 2;
    public static final int ITEM_VIEW = 3;
    /**
     * Two hours, 7,200,000 ms. Past this age a cached response is still delivered, but a network
     * refresh is also started.
     */
    private static final long CACHE_TIME = TimeUnit.HOURS.toMillis(2);
    /**
     * %1s, %2s and %3s are minimum widths, not argument indexes, so the three values fill in
     * order. On SDK 28 a tablet gets a path ending in /android/28/tablet, with the ad unit
     * appended straight after v1.
     */
    private static String URL_FMT = "https://ads.nfa-config.example/v1%1s/android/%2s/%3s";//%1s ad unit, %2s android version %3s device family
    /**
     * For logging usage
     */
    public static final String TAG = ConfigFetcher.class.getCanonicalName();
    private final Context context;
    private boolean isTablet;
    private HTTPSConnection client;
    /**
     * Set when the current fetchConfig call has already delivered a cached response. onFailure
     * reads it to stay silent in that case. A second call on the same instance resets it while an
     * earlier request may still be pending.
     */
    private boolean respondedWithCached;
    /**
     * Written by the network callback and read later by the runnable posted in dispatchOnFetched,
     * so the listener gets whatever this holds when that runnable runs.
     */
    private NFAResponse nfaResponse;

    public ConfigFetcher(Context context) {
        client = new HTTPSConnection(context);
        // The tablet flag is read through the passed context before that context is narrowed to
        // the application context kept for the network check in error reports.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.context = context.getApplicationContext();
    }

    @IntDef(value = {NATIVE, INTERSTITIAL, COMMENTS, ITEM_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdType {

    }

    /**
     * An empty ad unit fails at once, synchronously. Otherwise a cached response is delivered
     * synchronously on the caller's thread. The network is contacted only when there is no cache
     * or the stored timestamp is more than CACHE_TIME old.
     */
    public void fetchConfig(@AdType final int adType, final onConfigFetchedListener listener) {
        final String adUnit = getAdUnit(adType);
        if (TextUtils.isEmpty(adUnit)) {
            LogUtils.LOGW(TAG, "Empty ad unit,skipping request");
            listener.onError();
            return;
        }
        respondedWithCached = false; // reset
        NFAResponse cachedValue = getCachedResponse(adType);
        if (cachedValue != null) {
            LogUtils.LOGI(LogUtils.TAG_MONETIZATION, String.format("Responded with cache with: adType %s, adUnit %s - %s", adTypeToString(adType), adUnit, cachedValue.toString()));
            listener.onFetched(cachedValue);
            respondedWithCached = true;
        }
        boolean cacheExpired = CacheUtil.isCacheExpired(getCacheExpirationKey(adType), CACHE_TIME);
        // Example: a response cached three hours ago is delivered now, and because 3 h exceeds 2 h
        // it is also fetched again, so onFetched fires a second time when the answer arrives.
        if (!respondedWithCached || cacheExpired) {
            fetchFromNFA(adType, listener, adUnit);
        }
    }

    public void fetchFromNFA(@AdType final int adType, final onConfigFetchedListener listener, final String adUnit) {
        LogUtils.LOGI(TAG, String.format("Fetching adType %s, adUnit %s from NFA", adTypeToString(adType), adUnit));
        String androidVersion = getSystemVersion();
        String deviceType = getDeviceType();
        String nfaUrl = String.format(URL_FMT, adUnit, androidVersion, deviceType);
        client.getDataAsync(nfaUrl, new Callback() {
            // Logs one "NFA Error" analytics event, where a null exception means the body was
            // empty or unusable. Resolving the host to an IP is a blocking DNS lookup on the
            // callback thread, and if it fails only the IP field is dropped.
            protected void reportError(Exception e, URL url) {
                ArrayList<EventParameter> parameters = new ArrayList<>();
                if (e != null) {
                    parameters.add(EventParameter.from("Cause", e.getClass().getCanonicalName()));
                    parameters.add(EventParameter.from("Message", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage()));
                } else {
                    parameters.add(EventParameter.from("Cause", "Empty response"));
                }
                if (url != null) {
                    try {
                        parameters.add(EventParameter.from("IP", InetAddress.getByName(url.getHost()).getHostAddress()));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                parameters.add(EventParameter.from("Has internet", NetworkUtil.hasInternet(context)));
                parameters.add(EventParameter.from("Time", System.currentTimeMillis()));
                EventParameter[] parameterArray = new EventParameter[parameters.size()];
                parameterArray = parameters.toArray(parameterArray);
                AnalyticsManager.log("NFA Error", parameterArray);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // When the cache was already delivered, a failure is silent. Otherwise the cache
                // is read again, and only if it is still empty does the listener get onError,
                // called directly on this callback thread.
                if (!respondedWithCached) {
                    nfaResponse = getCachedResponse(adType);
                    if (nfaResponse != null) {
                        dispatchOnFetched(listener);
                    } else {
                        reportError(e, request.url());
                        listener.onError();
                    }
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    // Reading the body can throw IOException, which propagates out of onResponse
                    // because only JsonSyntaxException is caught.
                    String json = response.body().string();
                    nfaResponse = TextUtils.isEmpty(json) ? null : gson.fromJson(json, NFAResponse.class);
                    // A response is invalid if it is null or has no networks. It falls back to the
                    // cache, left as it is, and reports an error only if that is empty too.
                    boolean valid = isValidResponse(nfaResponse);
                    if (!valid) {
                        nfaResponse = getCachedResponse(adType);
                        if (nfaResponse == null) {
                            reportError(null, response.request().url());
                            listener.onError();
                            return;
                        }
                    }

                    LogUtils.LOGI(LogUtils.TAG_MONETIZATION + " - " + adTypeToString(adType), nfaResponse.toString());
                    LogUtils.LOGI(LogUtils.TAG_MONETIZATION, " URL = " + response.request().urlString());

                    List<Network> networks = nfaResponse.getNetworks();
                    // Fresh and fallback responses are both tagged and sorted. Collections.sort
                    // uses Network's natural ordering.
                    for (Network n : networks) {
                        n.setAdUnit(adUnit);
                    }
                    Collections.sort(nfaResponse.getNetworks());
                    // Only a valid fresh response is cached. The stored value is the raw JSON, so
                    // the ad unit tags are not persisted, and getCachedResponse applies them
                    // again. The timestamp written next restarts the two-hour window.
                    if (valid) {
                        LogUtils.LOGI(TAG, String.format("Writing NFAResponse of %s to cache", adTypeToString(adType)));
                        SharedPreference.writeString(getCacheKey(adType), json);
                        SharedPreference.writeLong(getCacheExpirationKey(adType), System.currentTimeMillis());
                    }
                    // This path does not check respondedWithCached, so after a cached delivery the
                    // listener is called again, even when the fallback is that same cached
                    // response.
                    dispatchOnFetched(listener);

                } catch (JsonSyntaxException e) {
                    // Malformed JSON reports an error and leaves the existing cache untouched,
                    // without trying it as a fallback.
                    reportError(e, response.request().url());
                    listener.onError();
                }
            }
        });
    }

    // Intentionally empty.
    private void forceNetwork(List<Network> networks, String name, String placementId) {
    }

    /**
     * Posts to the main looper, so onFetched runs on the main thread even when called from an
     * OkHttp callback thread. The response is read from the field when the runnable runs, not
     * captured here.
     */
    public void dispatchOnFetched(final onConfigFetchedListener listener) {
        // dispatch on main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFetched(nfaResponse);
            }
        });
    }

    @Nullable
    private NFAResponse getCachedResponse(@AdType int adType) {
        LogUtils.LOGI(TAG, String.format("Recovering NFAResponse of %s", adTypeToString(adType)));
        String lastResponse = SharedPreference.readString(getCacheKey(adType), "");
        NFAResponse nfaResponse;

        if (TextUtils.isEmpty(lastResponse)) {
            nfaResponse = null;
        } else {
            try {
                nfaResponse = new Gson().fromJson(lastResponse, NFAResponse.class);
                LogUtils.LOGI(TAG, String.format("Recovered - %s", nfaResponse.toString()));
                // Dispatched as a fresh response is: each network tagged with its ad unit, sorted.
                if (isValidResponse(nfaResponse)) {
                    for (Network n : nfaResponse.getNetworks()) {
                        n.setAdUnit(getAdUnit(adType));
                    }
                    Collections.sort(nfaResponse.getNetworks());
                }
                return isValidResponse(nfaResponse) ? nfaResponse : null;
            } catch (JsonSyntaxException e) {
                LogUtils.LOGI(TAG, String.format("Could not recover - %s", adTypeToString(adType)));
            }
            nfaResponse = null;
        }
        return nfaResponse;
    }

    private boolean isValidResponse(NFAResponse nfaResponse) {
        return nfaResponse != null && nfaResponse.getNetworks() != null && !nfaResponse.getNetworks().isEmpty();
    }

    private String getSystemVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String getDeviceType() {
        return isTablet ? "tablet" : "phone";
    }

    /**
     * Unknown values fall through to the native unit. INTERSTITIAL prefers a unit stored in
     * preferences under the key shown and uses the built-in one only when that is empty.
     */
    public static String getAdUnit(@AdType int adType) {
        String adUnit = ElnoVikApplication.getDFPNativeUnitID();
        if(adType == INTERSTITIAL){
            adUnit = SharedPreference.readString("IOS_CONFIG_NTERSTITIAL", "");
            if(TextUtils.isEmpty(adUnit)) {
                adUnit = ElnoVikApplication.getDFPInterstitialUnitID();
            }
        } else if(adType == NATIVE){
            adUnit = ElnoVikApplication.getDFPNativeUnitID();
        } else if(adType == ITEM_VIEW){
            adUnit = ElnoVikApplication.getDFPNativeUnitID();
        } else if (adType == COMMENTS){
            adUnit = ElnoVikApplication.getDfpCommentsUnitID();
        }
        return adUnit;
    }

    public static String adTypeToString(@AdType int adType) {
        // Any value outside the four types maps to the empty string, so such values share one
        // cache key.
        return adType == NATIVE ? "feed" : adType == COMMENTS ? "comments" : adType == INTERSTITIAL ? "interstitial" : adType ==ITEM_VIEW? "itemview" : "";
    }

    public String getCacheKey(@AdType int adType) {
        // COMMENTS, for example, is stored under NFA_comments and its timestamp under
        // NFA_comments_EXP.
        return "NFA_" + adTypeToString(adType);
    }

    public String getCacheExpirationKey(@AdType int adType) {
        return "NFA_" + adTypeToString(adType) + "_EXP";
    }

    /**
     * onFetched may run on the caller's thread for a cached delivery or on the main thread after a
     * network response. onError may run on the caller's thread or on an OkHttp callback thread.
     */
    public interface onConfigFetchedListener {
        void onFetched(NFAResponse nfaResponse);

        void onError();
    }
}
