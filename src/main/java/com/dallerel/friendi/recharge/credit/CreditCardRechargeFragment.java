/*
 * Chooses which credit-card recharge screen to show by loading the user's bank cards and placing
 * one child fragment into R.id.creditRechargeFrame. fetchData passes the list to three checks
 * whose cases never overlap and cover every list. No active card opens AddBankCardFragment; active
 * cards with no active default open BankCardRechargeFragment without a card; an active default
 * card opens it with that card. The two recharge cases first fetch the balance and payment values
 * together. Any error turns the loading layout into a retry button that restarts fetchData, and
 * onCardAdded restarts it after a card is saved.
 */
package com.dallerel.friendi.recharge.credit;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.credit.addcard.AddBankCardFragment;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCardsListResponse;
import com.dallerel.friendi.network.response.credit.paymentvalues.PaymentValuesResponse;
import com.dallerel.friendi.network.response.dashboard.Balance;
import com.dallerel.friendi.network.response.dashboard.BalanceData;
import com.dallerel.friendi.util.ThreeHolder;
import com.dallerel.friendi.util.TrackingUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class CreditCardRechargeFragment extends BaseFragment implements
        AddBankCardFragment.AddCardCallback
{
    public static CreditCardRechargeFragment newInstance() {
        return new CreditCardRechargeFragment();
    }

    private LoadingLayout loadingLayout;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_credit_recharge;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loading state starts in fetchData and ends only in a handler that places a child
        // fragment, or in the retry state.
        loadingLayout = findViewById(R.id.loadingLayout);
        fetchData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, not only on first display.
        TrackingUtil.fireOpenPageEvent("Recharge_BankCard");
    }

    private void fetchData() {
        Observable.just(null)
                .doOnNext(v -> loadingLayout.showLoading())
                .switchMap(v -> NetworkManager.instance.api.getBankCardsList())
                .map(BankCardsListResponse::getResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bankCards -> {
                    FragmentActivity activity = getActivity();
                    // Network results can arrive after the fragment is detached, so returning here
                    // avoids touching its views or child fragment manager. Each handler below
                    // opens with the same guard.
                    if (!isAdded() || activity == null) {
                        return;
                    }
                    // For any given list, exactly one of these three calls gets past its early
                    // return; for an empty list that is the first.
                    getNoBankCardsSubscription(bankCards);
                    getNoDefaultCardsSubscription(bankCards);
                    getSelectedDefaultCardsSubscription(bankCards);
                }, error -> handleError(error));
    }

    private void handleError(Throwable error) {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        loadingLayout.showRetry(error);
        loadingLayout.getRetryButtonClickObservable().subscribe(v->fetchData());
    }

    private void getNoBankCardsSubscription(List<BankCard> bankCards) {
        boolean hasAnActiveBankCards = false;
        for (BankCard bankCard : bankCards) {
            if (bankCard.isActive()) {
                hasAnActiveBankCards = true;
                break;
            }
        }
        // The Observable below then applies the same test to a list known to have no active card,
        // so it emits once and onNoBankCards runs.
        if (hasAnActiveBankCards) {
            return;
        }
        Observable.from(bankCards)
                .filter(BankCard::isActive)
                .toList()
                .filter(List::isEmpty)
                .subscribe(v -> onNoBankCards(), error->handleError(error));
    }

    private void onNoBankCards() {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }

        loadingLayout.hideLoading();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.creditRechargeFrame, AddBankCardFragment.newInstance(AddBankCardFragment.Operation.ADD_CARD))
                .commit();
    }

    private void getNoDefaultCardsSubscription(List<BankCard> bankCards) {
        boolean hasDefaultCard = false;
        boolean hasActiveBankCard = false;
        for (BankCard bankCard : bankCards) {
            // Only active cards count, so an inactive card marked default does not stop this case.
            // For example, [active non-default, inactive default] reaches the zip below.
            if (bankCard.isActive()) {
                hasActiveBankCard = true;
                if (bankCard.isDefaultCard()) {
                    hasDefaultCard = true;
                    break;
                }
            }
        }
        if (!hasActiveBankCard || hasDefaultCard) {
            return;
        }
        // zip waits for both the balance and payment-value requests and pairs their results; an
        // error from either goes to handleError.
        Observable.zip(
                NetworkManager.instance.api.getBalance().map(Balance::getData),
                NetworkManager.instance.api.getPaymentValues(),
                Pair::create
        ).observeOn(AndroidSchedulers.mainThread())
         .subscribe(
                pair -> onNoDefaultBankCard(pair.first, pair.second),
                error->handleError(error)
         );
    }

    private void onNoDefaultBankCard(BalanceData balance, PaymentValuesResponse paymentValues) {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        loadingLayout.hideLoading();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.creditRechargeFrame, BankCardRechargeFragment.newInstance(null, balance, paymentValues))
                .commit();
    }

    private void getSelectedDefaultCardsSubscription(List<BankCard> bankCards) {
        BankCard selectedBankCard = null;
        for (BankCard bankCard : bankCards) {
            // If several cards are both active and default, the first one in the list is used.
            if (bankCard.isActive() && bankCard.isDefaultCard()) {
                selectedBankCard = bankCard;
                break;
            }
        }
        if (selectedBankCard == null) {
            return;
        }
        Observable.zip(
            Observable.just(selectedBankCard),
            NetworkManager.instance.api.getBalance().map(Balance::getData),
            NetworkManager.instance.api.getPaymentValues(),
            ThreeHolder::create
        ).observeOn(AndroidSchedulers.mainThread())
         .subscribe(
            holder -> onDefaultCardSelected(holder.a, holder.b, holder.c),
            error->handleError(error)
         );
    }

    private void onDefaultCardSelected(BankCard bankCard, BalanceData balance, PaymentValuesResponse paymentValues) {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        loadingLayout.hideLoading();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.creditRechargeFrame, BankCardRechargeFragment.newInstance(bankCard, balance, paymentValues))
                .commit();
    }

    @Override
    public void onCardAdded() {
        // Reloading the list after a card is added moves the screen from the add-card form to one
        // of the recharge cases.
        fetchData();
    }
}
