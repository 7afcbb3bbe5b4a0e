/*
 * Lists USSD self-service codes. fetchUssd asks the API for items in the current language; on any
 * failure, handleError reads the bundled asset ussd_<lang>.json instead. UssdAdapter shows each
 * item's localized title and its code. Tapping a linkable item opens a dialer dialog through
 * UssdDialer. The loading layout stays visible until one of the two sources fills the list.
 */
package com.dallerel.friendi.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.ussd.UssdItem;
import com.dallerel.friendi.util.ResourcesKt;
import com.dallerel.friendi.util.UssdDialer;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class UssdHelpActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UssdHelpActivity.class));
    }

    private LoadingLayout loadingLayout;
    private ListView listView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_help_ussd);

        loadingLayout = findView(R.id.loadingLayout);

        listView = findViewById(R.id.listView);

        // The row object is the UssdItem supplied by UssdAdapter. Items that are not linkable
        // ignore taps.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UssdItem item = (UssdItem) parent.getItemAtPosition(position);

            if (item.isLinkable()) {
                UssdDialer.showUssdDialerDialog(UssdHelpActivity.this, item.getCode());
            }
        });

        initToolbar();
        fetchUssd();
    }

    private void fetchUssd() {

        // As in the help screen, just(null) lets showLoading run at subscription before switchMap
        // calls getUssdItems with the current language code.
        Observable.just(null)
                .doOnNext(__ -> loadingLayout.showLoading())
                .switchMap(__ -> NetworkManager.instance.api.getUssdItems(LanguageSetting.getLanguage(this).getLanguage()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    listView.setAdapter(new UssdAdapter(UssdHelpActivity.this, items));
                    loadingLayout.hideLoading();
                }, throwable -> handleError(throwable));
    }

    /**
     * The throwable is not inspected; every failure tries the asset file. For language "en" the
     * file is ussd_en.json. If the file can't be read, or its JSON fails to parse, the list stays
     * empty and the loading layout stays up.
     */
    private void handleError(Throwable throwable) {
        // if error getting localized ones
        String json = loadJSONFromAsset(LanguageSetting.getLanguage(this).getLanguage());
        Log.i("String: ", String.valueOf(json));

        if (json != null) {
            try {
                Gson gson = new Gson();

                // The asset must hold a JSON array of UssdItem objects, the same shape the adapter
                // receives from the API.
                UssdItem[] ussd = gson.fromJson(json, UssdItem[].class);

                // create array adapter
                listView.setAdapter(new UssdAdapter(UssdHelpActivity.this, ussd));
                loadingLayout.hideLoading();
            } catch (Exception ex) {
                Log.e("i", ex.getMessage());
            }

        }
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_9_2_header);
    }

    private class UssdAdapter extends ArrayAdapter<UssdItem> {

        public UssdAdapter(Context context, UssdItem[] ussd) {
            // The resource id 0 is never used, because getView below inflates item_ussd_view
            // itself.
            super(context, 0, ussd);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only a null convertView is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ussd_view, parent, false);
            }

            UssdItem ussdItem = getItem(position);

            // The title is looked up by locKey. When that lookup yields null or an empty string,
            // the raw service name is shown instead.
            String localized = ResourcesKt.localize(ussdItem.getLocKey(), getContext());
            String serviceTitle = (localized == null || localized.isEmpty()) ? ussdItem.getService() : localized;

            TextView tvService = convertView.findViewById(R.id.serviceTitle);
            tvService.setText(serviceTitle);

            TextView tvCode = convertView.findViewById(R.id.serviceCode);
            tvCode.setText(ussdItem.getCode());

            return convertView;
        }
    }

    /**
     * Builds the name ussd_<lang>.json, sizes a buffer from available(), fills it with a single
     * read and decodes it as UTF-8.
     */
    public String loadJSONFromAsset(String lang) {

        String json = null;

        try {

            String ussdJson = "ussd_" + lang + ".json";
            InputStream is = getAssets().open(ussdJson);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            // Any IOException, including a missing file, returns null, which handleError checks
            // before parsing.
            return null;
        }
        return json;

    }
}
