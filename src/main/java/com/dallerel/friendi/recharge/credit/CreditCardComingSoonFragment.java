/*
 * Placeholder for the credit tab that only inflates R.layout.fragment_cc_coming_soon and does
 * nothing once its view exists.
 */
package com.dallerel.friendi.recharge.credit;

import android.os.Bundle;
import android.view.View;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;

public class CreditCardComingSoonFragment extends BaseFragment {
    public static CreditCardComingSoonFragment newInstance() {
        return new CreditCardComingSoonFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_cc_coming_soon;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
