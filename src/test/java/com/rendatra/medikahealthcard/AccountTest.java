/*
 * Drives the account screens against the local server started before each test: login, forgotten
 * password, the home card, logout and the card check. Each test builds an activity, types into its
 * fields, clicks, and then waits on toasts or view text, because the screens answer from
 * background requests. Results are read from the screens, from the next intent they started, and
 * from the app's private shared preferences named "userdetails" and "login".
 */
package com.rendatra.medikahealthcard;

import static com.rendatra.medikahealthcard.TestSupport.await;
import static com.rendatra.medikahealthcard.TestSupport.awaitToast;
import static com.rendatra.medikahealthcard.TestSupport.text;
import static com.rendatra.medikahealthcard.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Starts the server only if nothing answers on port 8080 yet, so a server already running is
     * reused.
     */
    @Before
    public void startServer() throws Exception {
        TestSupport.start();
    }

    /**
     * Opens the same private preference files that the screens write, so a test can both preset
     * and check login state.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The UID field is left empty, so the local check must reject the input before any request is
     * made: no next screen opens and no uid is stored.
     */
    @Test
    public void loginWithEmptyUidAsksForBothAndSendsNothing() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edtpassword, "pass123");
        login.findViewById(R.id.txtlogin).performClick();

        assertEquals("Enter UID & Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs("userdetails").contains("uid"));
    }

    /**
     * A wrong password must leave "islogin" false and open nothing. The right password must store
     * the uid, set "islogin" and open the home screen.
     */
    @Test
    public void loginChecksThePasswordAndThenRemembersTheUser() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edtregistrationno, "U1001");
        type(login, R.id.edtpassword, "wrong");
        login.findViewById(R.id.txtlogin).performClick();
        awaitToast("Invalid UID & Password");
        assertFalse(prefs("login").getBoolean("islogin", false));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edtpassword, "pass123");
        login.findViewById(R.id.txtlogin).performClick();
        awaitToast("Login Success");
        assertEquals("U1001", prefs("userdetails").getString("uid", null));
        assertTrue(prefs("login").getBoolean("islogin", false));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With "islogin" now true, a fresh login screen must skip the form: it opens the home
        // screen at once and finishes itself.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgotPasswordTextsThePasswordToAKnownUsersMobile() throws Exception {
        // An unknown UID must give a toast and open nothing; a known one sends an SMS and then
        // returns to the login screen.
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.edtregistrationno, "U9999");
        forget.findViewById(R.id.txtsubmit).performClick();
        awaitToast("Not Valid UID No.");
        assertNull(shadowOf(forget).getNextStartedActivity());

        // Typed in lower case, yet the reset is still expected to succeed for the user stored as
        // U1002.
        type(forget, R.id.edtregistrationno, "u1002");
        forget.findViewById(R.id.txtsubmit).performClick();
        awaitToast("Your Password has been sent to Your Mobile Number.Thank You.");
        // Reads the last message that the shadow of the SmsManager service recorded, then checks
        // its destination number and that the password appears in its text.
        ShadowSmsManager.TextSmsParams sms = shadowOf(forget.getSystemService(SmsManager.class)).getLastSentTextMessageParams();
        assertEquals("9876500002", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().contains("secret7"));
        assertEquals(Login.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheLoggedInUsersCardFromTheServer() throws Exception {
        // The uid is stored before the home screen is built, so it exists when the screen starts
        // and requests the card.
        prefs("userdetails").edit().putString("uid", "U1001").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card arrives by a background request, so the test waits for the name before checking
        // the other fields.
        await(() -> text(home, R.id.txtusername).equals("Ravi Kumar"));

        assertEquals("U1001", text(home, R.id.txtuidno));
        assertEquals("14/05/1990", text(home, R.id.txtdob));
        assertEquals("B+", text(home, R.id.txtbg));
        assertEquals("9876500001", text(home, R.id.txtaltermob));
        // The 16-digit card number is expected with a space before each digit and one after the
        // last: "4321…" becomes " 4 3 2 1 … 4 ".
        assertEquals(" 4 3 2 1 8 7 6 5 0 9 8 7 1 2 3 4 ", text(home, R.id.cardnumber));
        assertNotNull(((ImageView) home.findViewById(R.id.barcodeimageview)).getDrawable());
        // The home screen must also cache the card number and the name in "userdetails" after
        // loading them.
        assertEquals("4321876509871234", prefs("userdetails").getString("cardno", null));
        assertEquals("Ravi Kumar", prefs("userdetails").getString("name", null));
    }

    @Test
    public void logoutForgetsTheLoginAndReturnsToLogin() {
        // The logout menu item must clear this flag, open the login screen and finish the home
        // screen.
        prefs("login").edit().putBoolean("islogin", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_logout);

        assertFalse(prefs("login").getBoolean("islogin", true));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void checkHealthCardShowsAKnownCardAndRejectsAnUnknownOne() throws Exception {
        CheckHealthCard check = Robolectric.buildActivity(CheckHealthCard.class).setup().get();
        type(check, R.id.healthcardid, "0000000000000000");
        check.findViewById(R.id.txtcheck).performClick();
        awaitToast("No Details");
        assertEquals(View.GONE, check.findViewById(R.id.llcarddetails).getVisibility());

        // A known card makes the details block visible; each field is expected with its label
        // prefix.
        type(check, R.id.healthcardid, "4321876509879012");
        check.findViewById(R.id.txtcheck).performClick();
        await(() -> check.findViewById(R.id.llcarddetails).getVisibility() == View.VISIBLE);
        assertEquals("Name : Imran Khan", text(check, R.id.txtname));
        assertEquals("S/0 : Salim Khan", text(check, R.id.txtcareof));
        assertEquals("Mobile Number : 9876500003", text(check, R.id.txtmob));
        assertEquals("Blood Group : A+", text(check, R.id.txtbloodgroup));
        assertEquals("Expiry Date : 2027-03-31", text(check, R.id.txtexpirydate));
    }
}
