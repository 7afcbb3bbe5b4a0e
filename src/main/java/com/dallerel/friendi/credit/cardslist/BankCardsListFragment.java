/*
 * Lists the user's active bank cards from the API and reloads them on every resume. Tapping an
 * active card that is not the default makes it the default on the server, then updates the flags
 * locally. The remove button asks for confirmation, deletes the card on the server, and refetches.
 * The host activity reads getDefaultBankCard when it finishes, so the adapter contents are the
 * source of that result.
 */
package com.dallerel.friendi.credit.cardslist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.common.adapter.AllAdapter;
import com.dallerel.friendi.common.adapter.ModelClickListener;
import com.dallerel.friendi.credit.addcard.AddBankCardActivity;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCardsListResponse;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.LoadingDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BankCardsListFragment extends BaseFragment implements ModelClickListener<BankCard> {

    /**
     * Created with the fragment rather than the view, so it outlives view recreation. Each fetch
     * clears it before adding the new results.
     */
    private AllAdapter<BankCard> adapter = new AllAdapter<>();
    private View noCCAlertView;

    private LoadingLayout loadingLayout;
    // The card-list fetch in flight, ended when a new one starts or the view goes.
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bank_cards;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingLayout = findViewById(R.id.loadingLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setModelClickListener(this);
        recyclerView.setAdapter(adapter);
        noCCAlertView = findViewById(R.id.noCCAlert);
        // Stays hidden until a fetch returns an empty list.
        noCCAlertView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bank_cards_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            AddBankCardActivity.start(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the list when the user comes back from
        // AddBankCardActivity, so a newly added card shows up.
        fetchData();
    }

    private void fetchData() {
        if (subscription != null) subscription.unsubscribe();
        // just(null) makes the loading state and adapter clear run on subscription, on the calling
        // thread. switchMap then issues the request, and the result list is flattened and filtered
        // to active cards. toSortedList gathers everything back into one list, so the subscriber
        // runs once per fetch.
        subscription = Observable.just(null)
                .doOnNext(o -> loadingLayout.showLoading())
                .doOnNext(o -> adapter.clear())
                .switchMap(o -> NetworkManager.instance.api.getBankCardsList())
                .map(BankCardsListResponse::getResult)
                .flatMap(Observable::from)
                .filter(BankCard::isActive)
                .toSortedList((a, b) -> {
                    if (a.isActive() != b.isActive())
                        return a.isActive() ? -1 : 1;
                    return 0;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bankCards -> {
                    // An empty result shows the no-card alert and leaves the adapter empty.
                    if (bankCards.isEmpty()) {
                        noCCAlertView.setVisibility(View.VISIBLE);
                    } else {
                        noCCAlertView.setVisibility(View.GONE);
                        adapter.addAll(bankCards);
                    }
                    loadingLayout.hideLoading();
                }, this::handleError);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) subscription.unsubscribe();
    }

    private void handleError(Throwable error) {
        loadingLayout.showRetry(error);
        // Any error gets the retry button wired to refetch.
        loadingLayout.getRetryButtonClickObservable().subscribe(v -> fetchData());
    }

    @Override
    public void onClicked(BankCard item, View view) {
        // A tap on the remove button starts deletion. A tap anywhere else on the row is treated as
        // a request to make the card the default.
        if (view.getId() == R.id.removeButton)
            showRemoveConfirmationDialog(item);
        else {
            // Inactive cards and the current default card are ignored, so no request is sent for
            // them.
            if (item.isActive() && !item.isDefaultCard()) {
                setDefaultCard(item);
            }
        }
    }

    private void setDefaultCard(BankCard bankCard) {
        LoadingDialog dialog = new LoadingDialog(getContext());
        // The loading dialog is dismissed before the response is checked. A failed response then
        // shows an error in the same dialog, and a thrown error shows a connection error.
        Observable.just(null)
                .doOnNext(o -> dialog.showLoading())
                .switchMap(o -> NetworkManager.instance.api.setDefaultBankCard(bankCard.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> dialog.dismiss())
                .subscribe(response -> {
                    if (response.isSuccessful())
                        changeDefaultCardView(bankCard);
                    else
                        dialog.showError(null, R.string.something_went_wrong);
                }, dialog::showConnectionError);
    }

    /**
     * This walks the list from the end and clears the old default while flagging the chosen card.
     * For example, with the default at index 2 and the tap on index 0, index 2 becomes false and
     * index 0 becomes true, and each changed row is redrawn. The else-if is enough because
     * onClicked never passes the current default.
     */
    private void changeDefaultCardView(BankCard bankCard) {
        int size = adapter.getItems().size();
        for (int i = size - 1; i >= 0; i--) {
            BankCard item = adapter.get(i);
            if (item.isDefaultCard()) {
                item.setDefaultCard(false);
                adapter.notifyItemChanged(i);
            } else if (item.equals(bankCard)) {
                item.setDefaultCard(true);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The search runs from the last position and stops at the first active default card. It
     * returns null when the adapter is empty or has no such card.
     */
    public BankCard getDefaultBankCard() {
        BankCard result = null;
        int size = adapter.getItems().size();
        for (int i = size - 1; i >= 0; i--) {
            BankCard bankCard = adapter.get(i);
            if (bankCard.isActive() && bankCard.isDefaultCard()) {
                result = bankCard;
                break;
            }
        }
        return result;
    }

    private void showRemoveConfirmationDialog(BankCard bankCard) {
        AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
        builder.setTitle(R.string.scr_5_5_2_b_2_title_dialog);
        builder.setMessage(R.string.scr_5_5_2_b_2_message_dialog);
        builder.setPositiveButton(R.string.general_action_cancel, null);
        builder.setNegativeButton(R.string.general_action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeCC(bankCard);
            }
        });
        builder.show();
    }

    /**
     * After a successful delete, the list is refetched from the server instead of the item being
     * removed locally, so the adapter matches the server state.
     */
    private void removeCC(BankCard bankCard) {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.showLoading()
                .switchMap(o -> NetworkManager.instance.api.deleteCC(bankCard.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    dialog.dismiss();
                    fetchData();
                }, dialog::showConnectionError);
    }
}
