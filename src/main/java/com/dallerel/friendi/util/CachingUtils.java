/*
 * Fetches roaming-rate data and roaming web content and writes them through RealmController. start
 * fires independent requests: two API calls for standard roaming rates in English and Arabic, then
 * Jsoup fetches of four HTML pages, a stylesheet and a script. Each page fetch runs on a new
 * thread. Every result is delivered on the Android main thread and stored, API responses with
 * addEntryData and page text as RealmWebPage records with fixed ids. The requests are not chained,
 * so they can finish in any order.
 */
package com.dallerel.friendi.util;

import android.util.Log;

import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.RoamingRatesResponse;
import com.dallerel.friendi.realm.RealmController;
import com.dallerel.friendi.realm.model.RealmWebPage;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CachingUtils {

    /**
     * Created by the first getInstance call and returned by every later one; the null check has no
     * synchronization.
     */
    private static CachingUtils instance;

    public static CachingUtils getInstance() {
        if (instance == null) {
            instance = new CachingUtils();
        }
        return instance;
    }

    public void start() {
        // just(null) with switchMap puts the rates request inside the chain, so it is made only
        // when the chain is subscribed. No subscribeOn is set, so the thread of the request
        // depends on the API observable itself.
        Observable.just(null).switchMap(ignore -> NetworkManager.instance.api.getStandardRatesRoaming("en"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        // The language code passed here labels the stored entry, so each request's
                        // label matches the lang it asked for.
                        RealmController.getInstance().addEntryData(response, "en");
                    } catch (Exception e) {

                    }
                }, this::onError);

        Observable.just(null).switchMap(ignore -> NetworkManager.instance.api.getStandardRatesRoaming("ar"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        RealmController.getInstance().addEntryData(response, "ar");
                    } catch (Exception e) {

                    }
                }, this::onError);


        // English and Arabic roaming and data-roaming page addresses; the page language is chosen
        // by the lang query parameter.
        String roamingEnUrl = "https://proxy.mobile-operator.example:3001//standard_rates/roaming.html?lang=en";
        String roamingArUrl = "https://proxy.mobile-operator.example:3001//standard_rates/roaming.html?lang=ar";
        String dataRoamingEnUrl = "https://proxy.mobile-operator.example:3001//standard_rates/data_roaming.html?lang=en";
        String dataRoamingArUrl = "https://proxy.mobile-operator.example:3001//standard_rates/data_roaming.html?lang=ar";

        // For a logged-in user, each URL gets the session id appended after lang, e.g.
        // "...?lang=en&sessionID=<id>". Logged-out fetches go without it.
        if (UserManager.get().isUserLoggedIn()) {
            roamingEnUrl = roamingEnUrl.concat("&sessionID=" + UserManager.get().getLoginResponse().getData().getSessionId());
            roamingArUrl = roamingArUrl.concat("&sessionID=" + UserManager.get().getLoginResponse().getData().getSessionId());

            dataRoamingEnUrl = dataRoamingEnUrl.concat("&sessionID=" + UserManager.get().getLoginResponse().getData().getSessionId());
            dataRoamingArUrl = dataRoamingArUrl.concat("&sessionID=" + UserManager.get().getLoginResponse().getData().getSessionId());
        }

        // The blocking Jsoup fetch runs on a fresh thread. Its trimmed body HTML is then stored on
        // the main thread as a RealmWebPage with a fixed id and language label.
        getDoc(roamingEnUrl).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        // The id constant identifies this page's record. Each of the six stored
                        // items in start uses a differently named RealmWebPage constant.
                        realmWebPage.setId(RealmWebPage.ROAMING_ENGLISH);
                        realmWebPage.setLang("en");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);

        getDocAr(roamingArUrl).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        realmWebPage.setId(RealmWebPage.ROAMING_ARABIC);
                        realmWebPage.setLang("ar");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);

        getDoc(dataRoamingEnUrl).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        realmWebPage.setId(RealmWebPage.DATA_ROAMING_ENGLISH);
                        realmWebPage.setLang("en");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);

        getDocAr(dataRoamingArUrl).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        realmWebPage.setId(RealmWebPage.DATA_ROAMING_ARABIC);
                        realmWebPage.setLang("ar");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);

        // The stylesheet and the script are stored with lang set to "style" and "script", so on
        // these records lang tags the kind of resource rather than a language.
        getStyle().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        realmWebPage.setId(RealmWebPage.ROAMING_STYLE);
                        realmWebPage.setLang("style");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);

        getScript().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    try {
                        RealmWebPage realmWebPage = new RealmWebPage();
                        realmWebPage.setId(RealmWebPage.DATA_SCRIPT);
                        realmWebPage.setLang("script");
                        realmWebPage.setWebContent(s);
                        RealmController.getInstance().addOfflineWebPage(realmWebPage);
                    } catch (Exception e) {

                    }
                }, this::onError);
    }

    /**
     * Stores a rates response under the "ar" label through RealmController.addRoamingData.
     */
    private void addRoamingDataAr(RoamingRatesResponse response) {
        RealmController.getInstance().addRoamingData(response, "ar");
    }

    /**
     * Error callback for every subscription in start. It has no body, so a failed fetch leads to
     * no store call.
     */
    private void onError(Throwable throwable) {

    }

    /**
     * fromCallable delays the synchronous Jsoup GET until subscription, so it runs on the
     * scheduler chosen by subscribeOn. The result is the body element's outer HTML, e.g.
     * "<body>...</body>", which is logged and then trimmed.
     */
    private Observable<String> getDoc(String url) {
        return Observable.fromCallable(() -> {
            Document doc = null;
            try {
                doc = Jsoup.connect(url).get();
            } catch (IOException e) {
            }
            String htmlToString = doc.body().toString();
            Log.i("JSOUP", "getDoc: \n\n    " + htmlToString);
            return htmlToString != null ? htmlToString.trim() : "";
        });
    }

    /**
     * Same fetch and body extraction as getDoc; start uses it for the two Arabic page URLs.
     */
    private Observable<String> getDocAr(String url) {
        return Observable.fromCallable(() -> {
            Document doc = null;
            try {
                doc = Jsoup.connect(url).get();
            } catch (IOException e) {
            }
            String htmlToString = doc.body().toString();
            Log.i("JSOUP", "getDoc: \n\n    " + htmlToString);
            return htmlToString != null ? htmlToString.trim() : "";
        });
    }

    /**
     * Emits the stylesheet's text as fetched, unlike the page fetchers, which keep only the body.
     */
    private Observable<String> getStyle() {
        return Observable.fromCallable(() -> {
            Connection.Response style = null;
            try {
                // ignoreContentType(true) lets Jsoup accept a stylesheet response that it would
                // otherwise reject as non-HTML.
                style = Jsoup.connect("https://s3-eu-west-1.amazonaws.com/example-bucket/style.css").ignoreContentType(true).execute();
            } catch (IOException e) {
            }
            String text = style.body();
            Log.i("CACHING", "getDoc: \n\n    " + text);
            return text != null ? text.trim() : "";
        });
    }

    /**
     * Fetches the minified jQuery script. ignoreContentType(true) is needed because Jsoup refuses
     * non-HTML content types by default, and execute() returns the raw response instead of a
     * parsed Document.
     */
    private Observable<String> getScript() {
        return Observable.fromCallable(() -> {
            Connection.Response script = null;
            try {
                script = Jsoup.connect("https://cdnjs.cloudflare.com/ajax/libs/jquery/2.2.3/jquery.min.js").ignoreContentType(true).execute();
            } catch (IOException e) {
            }
            // The script's text is stored as fetched, not parsed as HTML.
            String text = script.body();
            Log.i("CACHING", "getDoc: \n\n    " + text);
            return text != null ? text.trim() : "";
        });
    }
}
