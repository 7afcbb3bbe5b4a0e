/*
 * Calls ServiceApi directly through NetworkManager.instance.api against a freshly started
 * OperatorBackend, with no screens built. It checks that the backend answers from its own state. A
 * login yields a session, and each refused number gets its own error code; purchases, vouchers and
 * transfers change the balance read back through getBalance. Screens.logIn switches the session
 * between numbers within a test. errorCode turns a failed call into the code that
 * NetworkManager.getError decodes from the error body.
 */
package com.dallerel.friendi.network;

import com.dallerel.friendi.Screens;
import com.dallerel.friendi.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.OperatorBackend;
import retrofit2.HttpException;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** The operator backend stand-in answers the app's own calls from its state and the request. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private OperatorBackend backend;
    private ServiceApi api;

    @Before
    public void setUp() {
        backend = Screens.startBackend();
        api = NetworkManager.instance.api;
        // The stored login is deleted so that the first call of a test runs with no session, which
        // the -27 check below depends on.
        UserManager.get().deleteLoginResponse();
    }

    @After
    public void tearDown() {
        // The session is deleted again so that it does not leak into the next test in the same
        // process.
        UserManager.get().deleteLoginResponse();
        backend.stop();
    }

    private int errorCode(Observable<?> call) {
        try {
            // toBlocking().first() rethrows the HTTP failure as HttpException, whose response
            // carries the error body.
            call.toBlocking().first();
        } catch (HttpException e) {
            return NetworkManager.instance.getError(e.response()).getCode();
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("the call succeeded");
        return 0;
    }

    private double balance() {
        // The remaining balance is a string such as "12.500 OMR", so the first token is parsed:
        // 12.5.
        return Double.parseDouble(api.getBalance().toBlocking().first().getData().getRemainingBalance().split(" ")[0]);
    }

    @Test
    public void loginGivesASessionOrTheStateOfTheNumber() {
        // Without a session, getBalance is refused with -27.
        assertEquals(-27, errorCode(api.getBalance()));
        assertNotNull(api.login("91234567", "").toBlocking().first().getData().getSessionId());
        // Each number that does not log in gets its own code: -108, -102, -2 and -4 in turn.
        assertEquals(-108, errorCode(api.login("91234570", "")));
        assertEquals(-102, errorCode(api.login("91234569", "")));
        assertEquals(-2, errorCode(api.login("99999999", "")));
        assertEquals(-4, errorCode(api.login("123", "")));
    }

    @Test
    public void aPurchaseDeductsTheCostOrIsRefusedForLowBalance() {
        Screens.logIn("91234567");
        double before = balance();
        // Bundle "102" costs 3.0, as the next line checks, for a number whose balance covers it.
        api.subscribeBundle("en", "102", false).toBlocking().first();
        // The tolerance of 0.0005 is below the 0.001 step of the three-decimal balances.
        assertEquals(before - 3.0, balance(), 0.0005);

        Screens.logIn("91234568");
        before = balance();
        // The second number is refused with -180, and the next line shows that nothing was
        // deducted.
        assertEquals(-180, errorCode(api.subscribeBundle("en", "102", false)));
        assertEquals(before, balance(), 0.0005);
    }

    @Test
    public void aVoucherCreditsTheBalanceOnce() {
        Screens.logIn("91234567");
        double before = balance();
        api.useVoucher("111122223333").toBlocking().first();
        assertEquals(before + 2.0, balance(), 0.0005);
        // A second use of the same voucher is refused with -88 and does not credit the balance
        // again.
        assertEquals(-88, errorCode(api.useVoucher("111122223333")));
        assertEquals(before + 2.0, balance(), 0.0005);
    }

    @Test
    public void aTransferNeedsTheRightOneTimeCode() {
        Screens.logIn("91234567");
        double before = balance();
        api.requestOTP("91234567", "LocalCreditTransfer", "2.500").toBlocking().first();
        // backend.otp reads the one-time code the backend generated for the request above.
        String otp = backend.otp("91234567");
        // This picks a wrong code that can never equal the real one: if the OTP is "0000", "1111"
        // is used instead.
        String wrong = otp.equals("0000") ? "1111" : "0000";
        assertEquals(-60, errorCode(api.transferCredit("2.500", "91234568", wrong)));
        assertEquals(before, balance(), 0.0005);

        api.transferCredit("2.500", "91234568", otp).toBlocking().first();
        assertEquals(before - 2.5, balance(), 0.0005);
        Screens.logIn("91234568");
        // The recipient starts at 0.2, so after receiving 2.5 it holds 2.7.
        assertEquals(0.2 + 2.5, balance(), 0.0005);
    }
}
