package com.dallerel.friendi.network.payfort;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Client of PayFort's tokenization service. Calls run on the io scheduler. Redirects are
 * followed, so the response's final request URL is the return URL carrying token_name.
 */
public class PayFortNetwork {

    /**
     * Read when an instance is made, so a new value applies to instances made after it.
     */
    public static String BASE_URL = "https://checkout.payfort.com/";

    public final PayFortApi api;

    public PayFortNetwork() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        api = retrofit.create(PayFortApi.class);
    }

    public interface PayFortApi {

        @FormUrlEncoded
        @POST("FortAPI/paymentPage")
        Observable<Response<ResponseBody>> generateAliasWithOptions(@FieldMap Map<String, String> params);
    }
}
