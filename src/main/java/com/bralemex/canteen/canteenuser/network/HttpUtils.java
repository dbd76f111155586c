/*
 * Builds and hands out the Retrofit 1 clients the app uses to reach three servers: the main API, a
 * picture server and a pay server, each with its own base URL. Callers take the singleton from
 * getInstance, call setContext once, then ask for getAppServer, getAppPicture or getPayServer.
 * Each getter creates its RetrofitHttpClient proxy on first use from a lazily built RestAdapter,
 * which builds an OkHttp client with a disk cache, timeouts and a shared Gson converter. The main
 * and pay adapters add device and app headers to every request; the picture adapter adds none.
 */
package com.bralemex.canteen.canteenuser.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.bralemex.canteen.canteenuser.utils.intent.AppUtils;
import com.bralemex.canteen.canteenuser.utils.intent.PhoneUtils;
import com.bralemex.canteen.canteenuser.utils.intent.PinyinComparator;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

public class HttpUtils {
    public static final String URL_DOWNLOAD = "http://wap.canteen-app.example/userapp_download.html";
    private static final String API_CANTEET = "http://www.app.com";
    //测试
    private static final String API_CANTEETTEST = System.getProperty("canteen.api", "http://api.canteen-app.example");
    /**
     * Base URLs can be overridden with the JVM system properties canteen.api, canteen.file and
     * canteen.pay; they are read once when the class loads, so setting a property later has no
     * effect.
     */
    private static final String API_PICTURE = System.getProperty("canteen.file", "http://file.canteen-app.example");
    private static final String API_AliPay = System.getProperty("canteen.pay", "http://pay.canteen-app.example");
    /**
     * FULL makes Retrofit log request and response lines, headers and bodies for all three
     * adapters, so form fields and device headers appear in the log.
     */
    private static final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
    public static int per_page = 10;
    public static int per_page_more = 20;

    /**
     * The proxies are static, but the adapters that made them are instance fields; once a proxy
     * exists, its getter returns it without touching the adapter or the context again.
     */
    private static RetrofitHttpClient sAppClient;
    private static RetrofitHttpClient pictureClient;
    private static RetrofitHttpClient aliPayClient;
    private static HttpUtils sHttpUtils;
    /**
     * Must be set before the first getAppServer, getAppPicture or getPayServer call, because
     * building an adapter reads the cache directory through it; with no context, that read throws
     * NullPointerException.
     */
    private Context context;

    private RestAdapter pictureRestAdapter;
    private RestAdapter aliPayRestAdapter;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Two keys that PinyinComparator compares as equal collapse into one entry, and the later put
     * wins; the map's order is also the order in which the form fields are sent.
     */
    public TreeMap<String, Object> getParameter() {
        // A new map per request: a shared one is cleared and refilled by the next request before
        // this one is sent on its background thread.
        return new TreeMap<>(new PinyinComparator());
    }

    /**
     * 获取单例HttpUtils对象
     */
    public static HttpUtils getInstance() {
        // Created on the first call and kept for the life of the process, so the context and
        // adapters set on it are shared by all callers.
        if (sHttpUtils == null) {
            sHttpUtils = new HttpUtils();
        }
        return sHttpUtils;
    }

    /**
     * 获取RetrofitHttpClient的单例请求客户端
     */
    public RetrofitHttpClient getAppServer() {
        if (sAppClient == null) {
            sAppClient = getAppAdapter().create(RetrofitHttpClient.class);
        }
        return sAppClient;
    }

    public RetrofitHttpClient getAppPicture() {
        if (pictureClient == null) {
            pictureClient = getPictureAdapter().create(RetrofitHttpClient.class);
        }
        return pictureClient;
    }

    public RetrofitHttpClient getPayServer() {
        if (aliPayClient == null) {
            aliPayClient = getPayAdapter().create(RetrofitHttpClient.class);
        }
        return aliPayClient;
    }

    /**
     * 获取单例RestAdapter对象
     */
    private RestAdapter getPictureAdapter() {
        if (pictureRestAdapter == null) {
            // Responses are cached on disk in HttpCache under the application's cache directory.
            File path = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), "HttpCache");
            // 1024 * 1024 * 10 = 10,485,760 bytes, a 10 MiB cap; past it, OkHttp evicts the least
            // recently used entries.
            int size = 1024 * 1024 * 10;
            Cache cache = new Cache(path, size);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cache(cache);
            // A connection attempt fails after 10 seconds, and a read or write fails after 20
            // seconds without progress; the error reaches the subscriber of the call's Observable.
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
            restAdapterBuilder.setClient(new Ok3Client(okHttpClient));
            restAdapterBuilder.setEndpoint(API_PICTURE);
            restAdapterBuilder.setConverter(new GsonConverter(getGson()));
            pictureRestAdapter = restAdapterBuilder.build();
            pictureRestAdapter.setLogLevel(logLevel);
        }
        return pictureRestAdapter;
    }

    /**
     * Built on the first getAppServer call and then reused; the endpoint and interceptor are fixed
     * once the adapter is built.
     */
    private RestAdapter appRestAdapter;

    private RestAdapter getAppAdapter() {
        if (appRestAdapter == null) {
            File path = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), "HttpCache");
            int size = 1024 * 1024 * 10;
            Cache cache = new Cache(path, size);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cache(cache);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
            restAdapterBuilder.setClient(new Ok3Client(okHttpClient));
            restAdapterBuilder.setEndpoint(API_CANTEETTEST);
            restAdapterBuilder.setConverter(new GsonConverter(getGson()));

            // Retrofit calls the interceptor for every request, so the header values are read
            // fresh each time rather than captured when the adapter is built.
            restAdapterBuilder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("meid", PhoneUtils.getIMEI());
                    request.addHeader("mobile-type", PhoneUtils.isPhone() ? "Android" : "pad");
                    request.addHeader("app-version", AppUtils.getAppVersionName());
                    request.addHeader("app-version-no", AppUtils.getAppVersionName());
                    // Joins the release name and the API level, e.g. release 9 with SDK_INT 28
                    // gives 9_28.
                    request.addHeader("os-version", android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
                    request.addHeader("mobile-number", PhoneUtils.getPhoneNumber());
                    request.addHeader("mobile-model", Build.MODEL);
                    request.addHeader("app-channel-id", "");
                    // app-type tells the adapters apart: 0 here for the main API, 1 in the pay
                    // adapter; the other headers are the same in both.
                    request.addHeader("app-type", "0");
                }
            });

            appRestAdapter = restAdapterBuilder.build();
            appRestAdapter.setLogLevel(logLevel);
        }
        return appRestAdapter;
    }

    private RestAdapter getPayAdapter() {
        if (aliPayRestAdapter == null) {
            File path = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), "HttpCache");
            int size = 1024 * 1024 * 10;
            Cache cache = new Cache(path, size);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.cache(cache);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder();
            restAdapterBuilder.setClient(new Ok3Client(okHttpClient));
            restAdapterBuilder.setEndpoint(API_AliPay);
            restAdapterBuilder.setConverter(new GsonConverter(getGson()));
            restAdapterBuilder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // Keep these header names in step with the getKey form fields in
                    // RetrofitHttpClient, which send the same nine values as body fields.
                    request.addHeader("meid", PhoneUtils.getIMEI());
                    request.addHeader("mobile-type", PhoneUtils.isPhone() ? "Android" : "pad");
                    request.addHeader("app-version", AppUtils.getAppVersionName());
                    request.addHeader("app-version-no", AppUtils.getAppVersionName());
                    request.addHeader("os-version", android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
                    request.addHeader("mobile-number", PhoneUtils.getPhoneNumber());
                    request.addHeader("mobile-model", Build.MODEL);
                    request.addHeader("app-channel-id", "");
                    request.addHeader("app-type", "1");
                }
            });
            aliPayRestAdapter = restAdapterBuilder.build();
            aliPayRestAdapter.setLogLevel(logLevel);
        }
        return aliPayRestAdapter;
    }

    private static class AnnotateNaming implements FieldNamingStrategy {
        @Override
        public String translateName(Field field) {
            ParamNames paramNames = field.getAnnotation(ParamNames.class);
            if (paramNames == null) {
                return FieldNamingPolicy.IDENTITY.translateName(field);
            }
            return paramNames.value();
        }
    }

    private Gson gson;

    /**
     * One Gson is built on first use and shared by every adapter's converter, so a change here
     * alters encoding and decoding for all three servers.
     */
    private Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.setFieldNamingStrategy(new AnnotateNaming());
            builder.serializeNulls();
            // Only transient fields are skipped; this replaces Gson's default exclusion of
            // transient and static fields, so static fields are included too.
            builder.excludeFieldsWithModifiers(Modifier.TRANSIENT);
            gson = builder.create();
        }
        return gson;
    }

    /**
     * 使用系统默认证书校验的OkHttpClient
     */
    public OkHttpClient getDefaultOkHttpClient() {
        // Each call builds a fresh client with the adapters' timeouts but no cache, no request
        // headers and no logging; the adapters above never use it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        return client;
    }

    /**
     * Wraps a fresh default client in Ok3Client so it fits Retrofit 1's Client interface, e.g. for
     * RestAdapter.Builder.setClient.
     */
    public Client getOkClient() {
        OkHttpClient okHttpClient = getDefaultOkHttpClient();
        Client client = new Ok3Client(okHttpClient);
        return client;
    }
}
