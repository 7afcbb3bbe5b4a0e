/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: sign-in, balance and bundles,
 * card payments and credit transfers, usage history, settings, FAQs, rates, stores and promotions.
 * Retrofit builds the implementation at runtime and turns each method's annotations into the HTTP
 * verb, path, headers and form or query parameters of one request. Every method except getKmlFile
 * returns an RxJava 1 Observable. These Observables are cold: nothing is sent until one is
 * subscribed, and each new subscription sends the request again. Paths that start with a slash
 * resolve from the host root of the base URL, and the others are appended to the base URL's own
 * path.
 */
package com.dallerel.friendi.network;

import com.dallerel.friendi.network.response.LoginResponse;
import com.dallerel.friendi.network.response.OfferList;
import com.dallerel.friendi.network.response.PlansCallsResponse;
import com.dallerel.friendi.network.response.RoamingRatesResponse;
import com.dallerel.friendi.network.response.SosResponse;
import com.dallerel.friendi.network.response.StandardRatesResponse;
import com.dallerel.friendi.network.response.StoresResponse;
import com.dallerel.friendi.network.response.addon.AddOnResponse;
import com.dallerel.friendi.network.response.bundles.BundlesResponse;
import com.dallerel.friendi.network.response.businessConfig.BusinessConfig;
import com.dallerel.friendi.network.response.credit.addcard.AddCreditCardResponse;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCardsListResponse;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValuesResponse;
import com.dallerel.friendi.network.response.credit.transfer.InternationalRates;
import com.dallerel.friendi.network.response.dashboard.Balance;
import com.dallerel.friendi.network.response.dashboard.DashboardResponse;
import com.dallerel.friendi.network.response.faq.FaqTopics;
import com.dallerel.friendi.network.response.faq.TopicQuestion;
import com.dallerel.friendi.network.response.history.HistoryDownloadResponse;
import com.dallerel.friendi.network.response.history.HistoryResponse;
import com.dallerel.friendi.network.response.isFriendi.IsFriendiResponse;
import com.dallerel.friendi.network.response.profile.ProfileResponse;
import com.dallerel.friendi.network.response.rates.RateBundlesResponse;
import com.dallerel.friendi.network.response.redeem.RedeemResponse;
import com.dallerel.friendi.network.response.ussd.UssdItem;
import com.dallerel.friendi.network.response.voucher.VoucherRechargeResponse;
import com.dallerel.friendi.network.response.voucher.VoucherValueResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Not implemented by hand; an instance comes from Retrofit.create, and that Retrofit instance's
 * base URL, converters and RxJava call adapter decide where requests go and how bodies are
 * decoded.
 */
public interface ServiceApi {

    /**
     * The leading slash means a base URL ending in a path segment such as /api/ still reaches
     * /cms/business_config at the host root.
     */
    @GET("/cms/business_config")
    @Headers("Accept: application/json")
    Observable<BusinessConfig> business_config();

    /***********    LOG IN *********/
    @Headers({"Accept: application/json", "Content-Type: application/x-www-form-urlencoded"})
    @FormUrlEncoded
    @POST("securitymanagement/login")
    Observable<LoginResponse> login(@Field("login_id") String loginId, @Field("imsi") String imsi);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("securitymanagement/request_otp")
    Observable<Void> requestOTP(@Field("number") String login_number, @Field("type") String type, @Field("value") String value);

    /**
     * Both values travel in the URL query string rather than in a body, because this is a GET.
     */
    @GET("securitymanagement/send_login_code")
    @Headers("Accept: application/json")
    Observable<Void> sendLoginCode(@Query(value = "number") String login_number, @Query("lang")String lang);

    /**
     * Posts the same code and number as validateLoginCode, but also sends lang and decodes a
     * LoginResponse from the reply.
     */
    @FormUrlEncoded
    @POST("securitymanagement/verify_login_code")
    @Headers("Accept: application/json")
    Observable<LoginResponse> verifyLoginCode(@Field("code") String login_code, @Field("number") String login_number, @Field("lang") String lang);

    /**
     * Unlike verifyLoginCode, it sends no lang and discards the body, so the outcome is carried
     * only by the HTTP status.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("securitymanagement/validate_login_code")
    Observable<Void> validateLoginCode(@Field("code") String login_code, @Field("number") String login_number);

    /***********    LOG OUT *********/
    @DELETE("securitymanagement/logout")
    Observable<Response<Void>> logout();

    /***********    DASHBOARD *********/
    @Headers("Accept: application/json")
    @GET("dashboard")
    Observable<DashboardResponse> dashboard();

    /**
     * The path has no leading slash, so it is appended to the base URL's path.
     */
    @Headers("Accept: application/json")
    @GET("me/balance")
    Observable<Balance> getBalance();

    /***********    AddOns and Bundles *********/
    @GET("/bundles/add_ons_v2")
    @Headers("Accept: application/json")
    Observable<AddOnResponse> addOnsV2();

    /**
     * Decodes into the same AddOnResponse type as addOnsV2; the two differ only in path.
     */
    @GET("/bundles/add_ons")
    @Headers("Accept: application/json")
    Observable<AddOnResponse> addOns();

    /**
     * Relative path, unlike the slash-rooted add-on paths above it.
     */
    @GET("bundles/current")
    @Headers("Accept: application/json")
    Observable<BundlesResponse> bundlesCurrent();

    /**
     * Posts the service id and lang as url-encoded form fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/bundles/activate_autorenew")
    Observable<Void> activeAutoRenewBundle(@Field("lang") String lang, @Field("service_id") String serviceId);

    /**
     * Retrofit does not allow form fields on DELETE, so lang and the subscription id are sent as
     * query parameters.
     */
    @DELETE("/bundles/unsubscribe")
    @Headers("Accept: application/json")
    Observable<Void> unsubscribeBundle(@Query("lang") String lang, @Query("subscription_id") String subscriptionId );

    /**
     * autoRenew is written into the form as the text true or false.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/bundles/subscribe")
    Observable<Void> subscribeBundle(@Field("lang") String lang, @Field("service_id") String serviceId, @Field("auto_renew") boolean autoRenew);

    /**
     * quantity is sent as its decimal text, and any null String argument is dropped from the query
     * string.
     */
    @GET("history")
    @Headers("Accept: application/json")
    Observable<HistoryResponse> history(
            @Query("from_date") String fromDate,
            @Query("to_date") String toDate,
            @Query("event_type") String eventType,
            @Query("quantity") int quantity,
            @Query("number") String number
    );

    /**
     * Takes the same five query parameters as history but calls a different path and decodes a
     * HistoryDownloadResponse.
     */
    @GET("history/download_history")
    @Headers("Accept: application/json")
    Observable<HistoryDownloadResponse> historyDownload(
            @Query("from_date") String fromDate,
            @Query("to_date") String toDate,
            @Query("event_type") String eventType,
            @Query("quantity") int quantity,
            @Query("number") String number
    );

    /***********    CREDITCARDS *********/
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("credit_cards/credit_transfer")
    Observable<Void> transferCredit(
            @Field("amount") String amount,
            @Field("destination_phone_number") String destinationPhoneNumber,
            @Field("otp") String otp);

    /**
     * Reads the profile from the me resource, which getBalance also uses.
     */
    @GET("me/profile")
    @Headers("Accept: application/json")
    Observable<ProfileResponse> requestProfile();

    /**
     * Relative GET on the collection whose items deleteCC and setDefaultBankCard address by id.
     */
    @Headers("Accept: application/json")
    @GET("credit_cards")
    Observable<BankCardsListResponse> getBankCardsList();

    /**
     * The long id replaces {card_id}, so id 42 becomes /credit_cards/42 at the host root.
     */
    @DELETE("/credit_cards/{card_id}")
    @Headers("Accept: application/json")
    Observable<Void> deleteCC(@Path("card_id") long id);

    /**
     * Response<Void> is emitted for any HTTP status, so the caller must check isSuccessful or
     * code. Only I/O failures reach onError. The POST carries an empty body.
     */
    @Headers("Accept: application/json")
    @POST("credit_cards/{card_id}/default")
    Observable<Response<Void>> setDefaultBankCard(@Path("card_id") long id);

    /**
     * Gets the values that can be passed as payment_value to bankCardRechargeNow or rechargeDebit.
     */
    @Headers("Accept: application/json")
    @GET("credit_cards/payment_values")
    Observable<PaymentValuesResponse> getPaymentValues();

    /**
     * The payment value is sent as a String together with the otp.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("credit_cards/recharge_now")
    Observable<Void> bankCardRechargeNow(@Field("payment_value") String payment_value, @Field("otp") String otp);

    /**
     * Shares its path with useVoucher. This GET passes the code as a query parameter to look up
     * its value.
     */
    @Headers("Accept: application/json")
    @GET("credit_cards/voucher")
    Observable<VoucherValueResponse> getVoucherValue(@Query("code") String code);

    /**
     * Submits the code as a form field to the same path that getVoucherValue reads.
     */
    @Headers("Accept: application/json")
    @POST("credit_cards/voucher")
    @FormUrlEncoded
    Observable<VoucherRechargeResponse> useVoucher(@Field("code") String voucher);

    /**
     * Sends the order id and a status string, with the body discarded.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/credit_cards/confirm_cc")
    Observable<Void> confirmCc(@Field("order_id") String order_id, @Field("status") String status);

    /**
     * Sends only the order id, unlike confirmCc, which also sends a status.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/credit_cards/confirm_dc")
    Observable<Void> confirmDC(@Field("order_id") String order_id);

    /**
     * The destination number is passed as a query parameter and an InternationalRates body is
     * decoded.
     */
    @GET("credit_cards/international_transfer_rate")
    @Headers("Accept: application/json")
    Observable<InternationalRates> transferRate(@Query("destination_phone_number") String phoneNumber);

    /**
     * All five values are posted as text form fields under the keys written here, otp included.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/credit_cards/international_credit_transfer")
    Observable<Void> transferInternationalCredit(
            @Field("destination_phone_number") String destination_phone_number,
            @Field("dest_amount") String dest_amount,
            @Field("dest_currency") String dest_currency,
            @Field("local_acount") String local_acount,
            @Field("otp") String otp);

    /**
     * Response<ResponseBody> hands back the raw, undecoded body for any status, and the caller
     * must close that body after reading it.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json", "Content-Type: application/x-www-form-urlencoded"})
    @POST("forms/become_a_dealer")
    Observable<Response<ResponseBody>> becomeDealer(@Field("name") String name,
                                                    @Field("phone_number") String phone_number,
                                                    @Field("shop_name") String shop_name,
                                                    @Field("location") String location,
                                                    @Field("email") String email);

    /**
     * Wrapped in Response, so non-2xx replies still arrive through onNext.
     */
    @Headers("Accept: application/json")
    @GET("stores")
    Observable<Response<StoresResponse>> getStoresKml();

    @GET
    Call<ResponseBody> getKmlFile(@Url String url);

    /**
     * The offer list is wrapped in Response, so the caller checks the status before reading the
     * body.
     */
    @GET("promotions")
    @Headers("Accept: application/json")
    Observable<Response<OfferList>> getOffers(@Query(value = "lang") String lang);

    /**
     * The int inquiry type is sent as decimal text under the field key spelled as written.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/forms/contact_us")
    Observable<Void> writeToUs(
            @Field("inqery_type") int inqery_type,
            @Field("subject") String subject,
            @Field("message") String message,
            @Field("email") String email
            );

    /**
     * Only the alias is posted. The AddCreditCardResponse arrives wrapped in Response, for any
     * status.
     */
    @Headers("Accept: application/json")
    @POST("credit_cards")
    @FormUrlEncoded
    Observable<Response<AddCreditCardResponse>> addCreditCardAlias(@Field("alias") String alias);

    /**
     * Returns the same wrapped AddCreditCardResponse type as addCreditCardAlias.
     */
    @Headers("Accept: application/json")
    @POST("/credit_cards/debit_card")
    @FormUrlEncoded
    Observable<Response<AddCreditCardResponse>> rechargeDebit(@Field("payment_value") String value);

    /**
     * A PATCH with a form body; the two booleans are encoded as true or false.
     */
    @FormUrlEncoded
    @PATCH("me/settings")
    @Headers("Accept: application/json")
    Observable<Response<Void>> saveSettings(
            @Field("accept_promotion") boolean acceptPromotion,
            @Field("missed_call") boolean missedCall,
            @Field("spoken_lang") String spokenLang,
            @Field("sms_lang") String smsLang
    );

    /**
     * The old and new passwords go in the url-encoded body of a PATCH to the host-root path.
     */
    @FormUrlEncoded
    @PATCH("/me/transfer_password")
    @Headers("Accept: application/json")
    Observable<Response<Void>> changeTransferPassword(@Field("old_password") String oldPass, @Field("new_password") String newPass);

    /**
     * Has no fields, so it is not form-encoded, and the POST is sent with an empty body.
     */
    @Headers("Accept: application/json")
    @POST("me/request_internet_settings")
    Observable<Response<Void>> requestDataSettings();

    /************ FAQ Topics **************/
    @GET("faqs/topics/nested")
    @Headers("Accept: application/json")
    Observable<FaqTopics> getFaqTopics(@Query(value = "lang") String lang);

    /**
     * The topic id fills the path. per_page and page select one page of questions, which are
     * decoded as a JSON list.
     */
    @GET("faqs/topics/{topic_id}/questions")
    @Headers("Accept: application/json")
    Observable<List<TopicQuestion>> getFaqTopicQuestions(@Path(value = "topic_id") int id, @Query(value = "lang")String lang, @Query(value = "per_page") int perPage, @Query(value = "page")int pageNumber);

    /*************** SOS *****************/

    @Headers("Accept: application/json")
    @GET("sos")
    Observable<SosResponse> checkSosEligibility();

    /**
     * Same path as checkSosEligibility, but a POST, with its status returned in Response.
     */
    @Headers("Accept: application/json")
    @POST("sos")
    Observable<Response<Void>> requestSos();

    /**
     * Posts the token as a form field to the host-root devices path.
     */
    @FormUrlEncoded
    @POST("/devices")
    @Headers("Accept: application/json")
    Observable<Response<Void>> sendDevice(@Field("token") String token);

    /**
     * A POST that carries no body; the number travels in the query string.
     */
    @POST("/securitymanagement/is_friendi")
    @Headers("Accept: application/json")
    Observable<IsFriendiResponse> isFriendi(@Query("number") String number);

    /**
     * Like the other rate and roaming lookups below, it differs only by path and response type,
     * with lang as a query parameter.
     */
    @GET("rates/data")
    @Headers("Accept: application/json")
    Observable<RateBundlesResponse> getPlansData(@Query(value = "lang") String lang);

    /**
     * getPlansSMS decodes into the same PlansCallsResponse type.
     */
    @GET("rates/calls")
    @Headers("Accept: application/json")
    Observable<PlansCallsResponse> getPlansCalls(@Query(value = "lang") String lang);

    /**
     * Reuses PlansCallsResponse from getPlansCalls.
     */
    @GET("rates/sms")
    @Headers("Accept: application/json")
    Observable<PlansCallsResponse> getPlansSMS(@Query(value = "lang") String lang);

    /**
     * Decodes into RateBundlesResponse, like getPlansData.
     */
    @GET("rates/intl_calls")
    @Headers("Accept: application/json")
    Observable<RateBundlesResponse> getPlansIntlCalls(@Query(value = "lang") String lang);

    /**
     * getStandardRatesRoaming decodes into the same StandardRatesResponse type.
     */
    @GET("rates/standard_rates")
    @Headers("Accept: application/json")
    Observable<StandardRatesResponse> getStandardRates(@Query(value = "lang") String lang);

    /**
     * Roaming counterpart of getStandardRates, with the same response type.
     */
    @GET("rates/standard_rates_roaming")
    @Headers("Accept: application/json")
    Observable<StandardRatesResponse> getStandardRatesRoaming(@Query(value = "lang") String lang);

    /**
     * getAllRoaming decodes into the same RoamingRatesResponse type.
     */
    @GET("cms/roaming_top_10")
    @Headers("Accept: application/json")
    Observable<RoamingRatesResponse> getTop10Roaming(@Query(value = "lang") String lang);

    /**
     * Shares RoamingRatesResponse with getTop10Roaming.
     */
    @GET("cms/roaming_all")
    @Headers("Accept: application/json")
    Observable<RoamingRatesResponse> getAllRoaming(@Query(value = "lang") String lang);

    /**
     * The reply is decoded as a top-level array of UssdItem rather than a wrapper object.
     */
    @GET("/ussds")
    @Headers("Accept: application/json")
    Observable<UssdItem[]> getUssdItems(@Query(value = "lang") String lang);

    /**
     * The path is used exactly as spelled, and the reply decodes into RateBundlesResponse.
     */
    @GET("rates/comobs")
    @Headers("Accept: application/json")
    Observable<RateBundlesResponse> getCombos(@Query(value = "lang") String lang);

    /**
     * The body is discarded, so eligibility is shown only by success versus an error status.
     */
    @GET("/securitymanagement/promotion_is_eligible")
    @Headers("Accept: application/json")
    Observable<Void> isPromoEligible(@Query("promotion_type") int type);

    /**
     * A GET, so the promotion type, code and lang all travel in the query string.
     */
    @GET("/securitymanagement/promotion_redeem")
    @Headers("Accept: application/json")
    Observable<RedeemResponse> redeemPromo(
            @Query("promotion_type") int type,
            @Query("promotion_code") String code,
            @Query("lang") String lang
    );
}
