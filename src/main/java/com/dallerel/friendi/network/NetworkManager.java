/*
 * Holds the app's single Retrofit setup. init builds an OkHttp client with a cache, timeouts and
 * header-adding interceptors, then creates ServiceApi and an error-body converter from the same
 * Retrofit. api and the converter stay null until init runs, so callers must run it before using
 * api or getError. Rx calls run on the io scheduler, so callers switch to the main thread
 * themselves.
 */
package com.dallerel.friendi.network;

import android.content.Context;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.network.response.ErrorResponse;
import com.dallerel.friendi.util.UserManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class NetworkManager {

    public static final String API_VERSION_NUMBER = "13.0.0";

    public static final String CREDIT_CARD_CALLBACK = "https://s3-eu-west-1.amazonaws.com/example-bucket/success.html";
    public static final String DEBIT_CARD_CALLBACK = "https://aam.operator.example/omannetresponse/default.aspx";

    /**
     * Eager singleton; the private constructor leaves all building to init.
     */
    public static final NetworkManager instance = new NetworkManager();

    /**
     * Read only while buildNetwork runs, so a change takes effect only after the network is built
     * again.
     */
    public static String API_URL = "https://proxy.operator.example:3001/";

    public ServiceApi api;

    private Converter<ResponseBody, ErrorResponse> errorConverter;
    /**
     * Created with the manager rather than in buildNetwork, so an id given to setDeviceId outlasts
     * a rebuild and reaches later requests without a new client.
     */
    private DeviceIdInterceptor deviceIdInterceptor = new DeviceIdInterceptor();

    private NetworkManager() {}

    public void init(Context context) {
        buildNetwork(context);
    }

    public void buildNetwork(Context context) {

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logging stays attached at the network level, but at level NONE it writes nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        final File cacheFolder = new File(context.getCacheDir(), "ok_http");
        cacheFolder.mkdirs();
        // Application interceptors run in the order added: session id, language, app version, then
        // device id. Each adds headers before the request reaches the network layer. All three
        // timeouts are 60 seconds, and the cache holds 5 * 1024 * 1024 = 5,242,880 bytes under
        // cacheDir/ok_http.
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(loggingInterceptor)
                .addInterceptor(new SessionIdInterceptor())
                .addInterceptor(new LanguageInterceptor(context))
                .addInterceptor(new AppVersionInterceptor(context))
                .addInterceptor(deviceIdInterceptor)
                .cache(new Cache(cacheFolder, 5 * 1024 * 1024))
                .build();


        Gson gson = new Gson();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okhttpClient)
                .baseUrl(API_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Built from the same Retrofit and Gson as the API, so error bodies go through the same
        // JSON converter as success bodies.
        errorConverter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);

        api = retrofit.create(ServiceApi.class);
    }

    public ErrorResponse getError(Response<?> response) {
        // Example: a 403 with a JSON body is parsed. A successful response, a missing body or an
        // IOException while parsing all fall through to a fresh ErrorResponse with code 0 and a
        // null error.
        if (!response.isSuccessful() && null != response.errorBody()) {
            try {
                return errorConverter.convert(response.errorBody());
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                e.printStackTrace();
            }
        }

        final ErrorResponse noErrorBodyError = new ErrorResponse();
        noErrorBodyError.setCode(0);
        noErrorBodyError.setError(null);
        return noErrorBodyError;
    }

    public void setDeviceId(String deviceId){
        deviceIdInterceptor.setDeviceId(deviceId);
    }
    private class LanguageInterceptor implements Interceptor {
        private Context context;

        public LanguageInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // The language is read on each request, so a language change applies without
            // rebuilding the client; a null or empty value sends no header.
            String language = LanguageSetting.getLanguage(context).getLanguage();

            if (language == null || language.isEmpty()) {
                return chain.proceed(chain.request());
            }

            return chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("Device-ID-lang", language)
                    .build());
        }
    }

    private class DeviceIdInterceptor implements Interceptor {
        private String deviceId;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            // No header is sent until setDeviceId has given a non-empty id.
            if (deviceId == null || deviceId.isEmpty()) {
                return chain.proceed(chain.request());
            }

            return chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("Device-ID-Friendi", deviceId)
                    .build());
        }
    }

    private class SessionIdInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            //noinspection ConstantConditions
            return chain.proceed(UserManager.get().isUserLoggedIn() ?
                    request.newBuilder()
                            .addHeader("Session-Id", UserManager.get().getLoginResponse().getData().getSessionId())
                            .build() : request);
        }
    }
}
