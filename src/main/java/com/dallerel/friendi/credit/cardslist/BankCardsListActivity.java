/*
 * Hosts the bank card list fragment, which is declared in the layout. However the screen closes,
 * including through back or up navigation, finish returns that fragment's default card. It is sent
 * as the "bank_card" extra with RESULT_OK, so the caller always receives a result.
 */
package com.dallerel.friendi.credit.cardslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.network.response.credit.bankcardlist.BankCard;

public class BankCardsListActivity extends BaseActivity {

    private BankCardsListFragment bankCardsListFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, BankCardsListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_cards);
        initToolbar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment comes from the inflated layout, not a transaction. It must exist under this
        // id, because finish dereferences it without a null check.
        bankCardsListFragment = (BankCardsListFragment) fragmentManager.findFragmentById(R.id.bankCardsListFragment);
    }

    private void initToolbar() {
        setSupportActionBar(findView(R.id.toolbar));
        setTitle(R.string.scr_5_5_2_b_1_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void finish() {
        // This is null when the list holds no active default card, for example before the first
        // fetch has completed.
        BankCard bankCard = bankCardsListFragment.getDefaultBankCard();
        Intent data = new Intent();
        data.putExtra("bank_card", bankCard);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
