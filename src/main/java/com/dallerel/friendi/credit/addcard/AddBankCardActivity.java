/*
 * Hosts the card form on a screen of its own. start launches it, and onCreate inflates the layout
 * and sets the toolbar as the action bar with an up arrow and the add-card title. It then places
 * an AddBankCardFragment in ADD_CARD mode into the addBankCardFragment container.
 */
package com.dallerel.friendi.credit.addcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;

public class AddBankCardActivity extends BaseActivity {

    public static void start(@NonNull Context context) {
        Intent starter = new Intent(context, AddBankCardActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initToolbar();
        // replace runs on every onCreate, recreation included, so a fragment restored by the
        // system is swapped for a fresh one with empty fields.
        getSupportFragmentManager().beginTransaction().replace(R.id.addBankCardFragment
                , AddBankCardFragment.newInstance(AddBankCardFragment.Operation.ADD_CARD)).commit();
    }

    private void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.add_bank_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
