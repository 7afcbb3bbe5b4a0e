/*
 * Runs a four-step plan picker after login. A step counter chooses the title and the plan-list
 * child fragment shown in wizardContentFrame, and the next and back buttons move that counter.
 * Skip, or moving past the last step, opens the home screen and finishes the activity. Each step
 * change also fades the back and skip buttons in or out to suit the position.
 */
package com.dallerel.friendi.login.friendi.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.home.friendi.HomeFriendiActivity;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesCallsFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesDataFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesIntlCallsFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesOffersBasicFragment;
import com.dallerel.friendi.home.nonfriendi.tabs.plansandrates.PlansAndRatesSMSFragment;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginWizardFragment extends BaseFragment {

    public static LoginWizardFragment newInstance(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        LoginWizardFragment fragment = new LoginWizardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView titleView;
    private View backView;
    private View skipView;

    /**
     * Current step, 0 to 3 while the wizard is shown; goNext can leave it at 4 just before the
     * screen is left.
     */
    private AtomicInteger step = new AtomicInteger(0);

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        titleView = findViewById(R.id.titleView);

        RxView.clicks(findViewById(R.id.nextButton)).subscribe(v -> goNext());
        backView = findViewById(R.id.backButton);
        RxView.clicks(backView).subscribe(v -> goBack());
        skipView = findViewById(R.id.skipButton);
        RxView.clicks(skipView).subscribe(v -> skipWizard());

        // Must run after the three views are looked up, because initStep uses titleView, backView
        // and skipView.
        initStep();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login_wizard;
    }

    private void skipWizard() {
        HomeFriendiActivity.start(getContext());
        getActivity().finish();
    }

    /**
     * Returns false when already on the first step. Example: from step 0 the decrement gives -1,
     * which is reset to 0, and false is returned. From step 2 it gives 1, that step is redrawn,
     * and true is returned.
     */
    public boolean goBack() {
        // Can't go backwards anyways ... step stays on the first one.
        if (step.decrementAndGet() < 0) {
            step.set(0);
            return false;
        } else {
            initStep();
            return true;
        }
    }

    private void goNext() {
        // Example: from step 3 a click makes it 4, which leaves for home; from step 1 it becomes
        // 2, and the call plan step is shown.
        if (step.incrementAndGet() >= 4) {
            skipWizard();
        } else {
            initStep();
        }
    }

    private void initStep() {
        int titleId;
        PlansAndRatesOffersBasicFragment fragment;

        // goNext calls this only while the new step is below 4, and goBack only while it is 0 or
        // more, so the default branch needs step to be changed some other way.
        switch (step.get()) {
            case 0: {
                titleId = R.string.pick_a_data_plan;
                fragment = PlansAndRatesDataFragment.newInstance(PlansAndRatesFragment.WIZARD);
                // Back is hidden on the first step and skip on the last; the two middle steps show
                // both.
                hideView(backView);
                showView(skipView);
                break;
            }
            case 1: {
                titleId = R.string.pick_an_international_call_plan;
                fragment = PlansAndRatesIntlCallsFragment.newInstance(PlansAndRatesFragment.WIZARD);
                showView(backView);
                showView(skipView);
                break;
            }
            case 2: {
                titleId = R.string.pick_a_call_plan;
                fragment = PlansAndRatesCallsFragment.newInstance(PlansAndRatesFragment.WIZARD);
                showView(backView);
                showView(skipView);
                break;
            }
            case 3: {
                titleId = R.string.pick_an_sms_plan;
                fragment = PlansAndRatesSMSFragment.newInstance(PlansAndRatesFragment.WIZARD);
                showView(backView);
                hideView(skipView);
                break;
            }
            default: {
                throw new IllegalArgumentException("No Fragment found for position " + step.toString());
            }
        }

        titleView.setText(titleId);
        // The child fragment manager keeps the plan fragments inside this fragment; each step
        // change is also pushed onto the child back stack.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.wizardContentFrame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void hideView(View view) {
        // The alpha check avoids restarting a fade on a view that is already hidden. Clickability
        // is turned off at once, before the fade ends, so the fading button cannot be pressed.
        if (view.getAlpha() > 0) {
            view.animate().alpha(0).start();
            view.setClickable(false);
        }
    }

    private void showView(View view) {
        // The reverse of hideView: it fades in only from below full alpha and makes the view
        // clickable immediately.
        if (view.getAlpha() < 1) {
            view.animate().alpha(1).start();
            view.setClickable(true);
        }
    }
}
