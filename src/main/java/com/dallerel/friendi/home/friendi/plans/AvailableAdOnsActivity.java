/*
 * Lists the add-ons the user can buy, under a header showing the remaining balance. Each time the
 * screen starts it fetches the balance and then the add-on list, filling a ListView whose rows
 * have a buy button and whose taps open the details screen. Buying goes through a confirmation
 * dialog that emits true or false, and only a confirmed choice sends the subscribe request.
 * Dismissing the success message fetches again so the balance reflects the purchase, while fetch
 * errors put the loading layout into its retry state.
 */
package com.dallerel.friendi.home.friendi.plans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.addon.AddOnResponse;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;

import java.util.List;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class AvailableAdOnsActivity extends BaseActivity{

    private LoadingLayout loadingLayout;

    private ListView listView;

    private TextView balanceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AvailableAdOnsActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_adons);
        loadingLayout = findView(R.id.loadingLayout);
        listView = findView(R.id.listView);
        balanceView = findView(R.id.balanceView);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.scr_4_1_1_header);// available add ons title
    }

    /**
     * Fetching in onStart rather than onCreate reloads the balance and list whenever the screen
     * becomes visible again, for example on return from the details screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fetchData();
    }

    /**
     * The two requests run one after the other: the add-on call starts only after the balance
     * response arrives. Each observeOn(mainThread) sits before a step that touches views, since
     * network results may arrive on another thread. Loading is hidden only once the add-ons
     * arrive, so a failure in either call goes straight to handleError.
     */
    private void fetchData(){
        loadingLayout.showLoading()
                .switchMap(o -> NetworkManager.instance.api.getBalance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(balanceResponse -> {
                    this.balanceView.setText(balanceResponse.getData().getRemainingBalance());
                })
                .switchMap(o -> NetworkManager.instance.api.addOnsV2())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(addOnResponse -> loadingLayout.hideLoading())
                .subscribe(addOnResponse -> {
                    List<AddOnResponse.Result> results = addOnResponse.getMData().getMResult();
                        AddOnAdapter addOnAdapter = new AddOnAdapter(this, results);
                        listView.setAdapter(addOnAdapter);

                        // Position i indexes results directly, since the adapter was built from
                        // the same list.
                        listView.setOnItemClickListener((adapterView, view, i, l) -> {
                            AddOnResponse.Result result = results.get(i);
                            AvailableAdOnsDetailsActivity.start(this, result);
                            Log.d("Test",result.getId());
                        });

                }, e -> handleError(e));
    }


    /**
     * Every error shows the retry state, but a retry click is subscribed to fetchData only for
     * HttpException; for other errors this method adds no retry subscription.
     */
    private void handleError(Throwable e) {
        loadingLayout.showRetry(e);
        if (e instanceof HttpException) {
            loadingLayout.getRetryButtonClickObservable().subscribe(o -> {
                fetchData();
            });
        }
    }

    /**
     * Called from a row's add button. The filter drops the cancel answer (false), so nothing
     * happens unless the user confirms; then the loading dialog shows and the request is sent with
     * this add-on's id and the current app language.
     */
    private void buyAddOn(AddOnResponse.Result result) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        showBuyAddOnDialog(this, result)
                .filter(Boolean::valueOf)
                .doOnNext(ignore -> loadingDialog.showLoading())
                .switchMap(ignore -> NetworkManager.instance.api.subscribeBundle(LanguageSetting.getLanguage(this).getLanguage(), result.getId(), false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loadingDialog.showMessage(
                            getString(R.string.general_success),
                            getString(R.string.general_message_success_addons_dialog,result.getDescription())
                    );
                    // Fetching again on dismiss updates the balance and list once the user closes
                    // the success message.
                    loadingDialog
                            .getDialog()
                            .setOnDismissListener(dialog -> fetchData());
                }, e -> {
                    // HTTP errors carry a server response to show; anything else is treated as a
                    // connection failure.
                    if (e instanceof HttpException) {
                        loadingDialog.showResponseError(e, null);
                    } else {
                        loadingDialog.showConnectionError(e);
                    }
                });
    }

    /**
     * Wraps the buy confirmation in an Observable: cancel emits false and buy emits true. The
     * dialog is built and shown only when subscribed, so it must be subscribed on the main thread
     * with a UI context.
     */
    public static Observable<Boolean> showBuyAddOnDialog(Context activity, AddOnResponse.Result result) {
        return Observable.create(subscriber -> {
            AlertDialog.Builder builder = DialogManager.newBuilder(activity);
            builder.setMessage(activity.getString(R.string.buy_confirmation_msg, result.getDescription(), result.getCostWithCurrency()));
            builder.setTitle(R.string.general_action_buy);
            builder.setNegativeButton(R.string.general_action_cancel, (dialog, which) -> subscriber.onNext(false));
            builder.setPositiveButton(R.string.general_action_buy, (dialog, which) -> subscriber.onNext(true));
            builder.show();
        });
    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates and binds each row
     * itself.
     */
    private class AddOnAdapter extends ArrayAdapter<AddOnResponse.Result> {
        AddOnAdapter(@NonNull Context context, @NonNull List<AddOnResponse.Result> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused, so the click listener and texts are set on every call to
            // keep a reused row from acting on the previous item.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.view_add_on_item, parent, false);

            AddOnResponse.Result result = getItem(position);

            convertView.findViewById(R.id.addButton).setOnClickListener(view -> buyAddOn(result));
            ((TextView) convertView.findViewById(R.id.titleView)).setText(result.getDescription());
            ((TextView) convertView.findViewById(R.id.priceView)).setText(result.getCostWithCurrency());

            return convertView;
        }
    }

}
