/*
 * End-to-end Robolectric tests of the phone BaseActivity and its screens against the ApiStandIn
 * server: each tap swaps the fragment in R.id.main, and the checks read that fragment's WebView
 * URL, its view model's HTML, the label colours and the buttons that depend on login. Login state
 * comes from credentials written with StorageHelper, so logIn must run before launch for the
 * buttons to reflect it.
 */
package de.cymelix.spooftext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.cymelix.spooftext.AppHarness;
import de.cymelix.spooftext.R;
import de.cymelix.spooftext.helpers.DeviceInfo;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.models.UserCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest extends AppHarness {

    /**
     * Label colours for the selected screen and for all others; at most one label is white at a
     * time.
     */
    static final int WHITE = Color.parseColor("#FEFEFE");
    static final int GRAY = Color.parseColor("#757281");

    BaseActivity launch() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Registers through the server, then stores the returned credentials under the key the app
     * reads; only activities launched afterwards see the user.
     */
    UserCredentials logIn(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserCredentials user = register(app, email, "secret");
        StorageHelper.writeObject(app, StorageNamesHelper.USER_CREDENTIALS, user);
        return user;
    }

    void assertLoggedIn(BaseActivity activity, boolean loggedIn) {
        // Login and terms show only when logged out, while account and log out show only when
        // logged in.
        assertEquals(loggedIn ? View.GONE : View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(loggedIn ? View.GONE : View.VISIBLE, activity.termsButton.getVisibility());
        assertEquals(loggedIn ? View.VISIBLE : View.GONE, activity.accountButton.getVisibility());
        assertEquals(loggedIn ? View.VISIBLE : View.GONE, activity.logOutButton.getVisibility());
    }

    void assertOnlyWhite(BaseActivity activity, TextView label) {
        // A null label means every label must be gray.
        for (TextView text : new TextView[]{activity.textSend, activity.textBuy, activity.textFAQ, activity.textFree, activity.textLogin}) {
            assertEquals(text == label ? WHITE : GRAY, text.getCurrentTextColor());
        }
    }

    @Test
    public void launchShowsSendScreenAndTheButtonsOfTheStoredCredentials() throws Exception {
        BaseActivity activity = launch();
        SendFragment send = (SendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertPage(send.sendWebView, () -> send.mainViewModel.HTML, "spoof");
        // With no stored credentials the send page greets a visitor instead of a named user.
        assertTrue(send.mainViewModel.HTML.contains("a visitor"));
        assertOnlyWhite(activity, activity.textSend);
        assertLoggedIn(activity, false);

        // Credentials written after the first launch only affect the second launch, which then
        // shows the logged-in buttons.
        logIn("launch@example.com");
        assertLoggedIn(launch(), true);
    }

    @Test
    public void sendShowsSpoofPage() throws Exception {
        BaseActivity activity = launch();
        // Going to Free and back checks that Send rebuilds its page in a fresh fragment.
        tap(activity.findViewById(R.id.freeButton));
        tap(activity.findViewById(R.id.sendButton));
        SendFragment send = (SendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertPage(send.sendWebView, () -> send.mainViewModel.HTML, "spoof");
        assertOnlyWhite(activity, activity.textSend);
    }

    @Test
    public void buyShowsPaypalPageUnderItsTag() throws Exception {
        BaseActivity activity = launch();
        tap(activity.findViewById(R.id.buyButton));
        // Looked up by tag, the same lookup the activity itself relies on for this screen.
        BuyFragment buy = (BuyFragment) activity.getSupportFragmentManager().findFragmentByTag("tagCredits");
        assertPage(buy.webViewBuy, () -> buy.mainViewModel.HTML, "paypal");
        assertOnlyWhite(activity, activity.textBuy);
    }

    @Test
    public void faqShowsFaqPage() throws Exception {
        BaseActivity activity = launch();
        tap(activity.findViewById(R.id.faqButton));
        FAQFragment faq = (FAQFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertPage(faq.webViewFAQ, () -> faq.mainViewModel.HTML, "faq");
        assertOnlyWhite(activity, activity.textFAQ);
    }

    @Test
    public void freeShowsFreePage() throws Exception {
        BaseActivity activity = launch();
        tap(activity.findViewById(R.id.freeButton));
        FreeFragment free = (FreeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertPage(free.webViewFree, () -> free.mainViewModel.HTML, "free");
        assertOnlyWhite(activity, activity.textFree);
    }

    LoginFragment openLogin(BaseActivity activity) {
        // Opening the login screen must also turn its label white.
        tap(activity.findViewById(R.id.loginButton));
        assertOnlyWhite(activity, activity.textLogin);
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    @Test
    public void loginChecksFieldsShowsRefusalsAndStoresTheUser() throws Exception {
        BaseActivity activity = launch();
        // The account is registered first so that the correct password later succeeds.
        register(activity, "login@example.com", "secret");
        LoginFragment login = openLogin(activity);
        View progress = activity.findViewById(R.id.pbProgessMain);

        // Only the email is filled, so the local check fails: a toast appears, no request starts,
        // and the progress bar stays hidden.
        type(login.root, R.id.emailLogin, "login@example.com");
        tap(login.root.findViewById(R.id.loginButton));
        assertEquals(activity.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        // A wrong password passes the local checks, so the refusal text comes from the server, and
        // the bar is hidden again afterwards.
        type(login.root, R.id.passwordLogin, "wrong");
        tap(login.root.findViewById(R.id.loginButton));
        idleUntil(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress.getVisibility());

        type(login.root, R.id.passwordLogin, "secret");
        tap(login.root.findViewById(R.id.loginButton));
        // A successful login finishes this activity, stores the user and starts a new BaseActivity
        // that must show the logged-in buttons.
        idleUntil(activity::isFinishing);
        UserCredentials stored = (UserCredentials) StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS);
        assertEquals("login@example.com", stored.getEmail());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertLoggedIn(Robolectric.buildActivity(BaseActivity.class, next).setup().get(), true);
    }

    @Test
    public void registerChecksEachFieldShowsRefusalsAndStoresTheUser() throws Exception {
        BaseActivity activity = launch();
        register(activity, "taken@example.com", "secret");
        LoginFragment login = openLogin(activity);
        View form = login.root;
        // Each row holds name, email, password, repeat, terms and the expected toast; every row
        // breaks exactly one rule, in the order LoginFragment checks them.
        String[][] cases = {
                {"", "new@example.com", "pw", "pw", "true", activity.getString(R.string.empty_fields)},
                {"New", "not-an-email", "pw", "pw", "true", activity.getString(R.string.invalid_email)},
                {"New", "new@example.com", "pw", "other", "true", activity.getString(R.string.repeat_password_correctly)},
                {"New", "new@example.com", "pw", "pw", "false", activity.getString(R.string.must_accept_terms)},
        };
        for (String[] c : cases) {
            type(form, R.id.nameRegister, c[0]);
            type(form, R.id.emailRegister, c[1]);
            type(form, R.id.passwordRegister, c[2]);
            type(form, R.id.repeatPasswordRegister, c[3]);
            ((ToggleButton) form.findViewById(R.id.checkBox)).setChecked(Boolean.parseBoolean(c[4]));
            tap(form.findViewById(R.id.registerButton));
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // The bar stays hidden, since no request is sent for a refused form.
            assertEquals(View.GONE, activity.findViewById(R.id.pbProgessMain).getVisibility());
        }

        // The fields keep the last row's values, so only the email and the toggle change; the form
        // is then valid and the server refuses the taken email.
        type(form, R.id.emailRegister, "taken@example.com");
        ((ToggleButton) form.findViewById(R.id.checkBox)).setChecked(true);
        tap(form.findViewById(R.id.registerButton));
        idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("already registered"));

        // A fresh email lets the same form register, finish the activity and store the new user.
        type(form, R.id.emailRegister, "new@example.com");
        tap(form.findViewById(R.id.registerButton));
        idleUntil(activity::isFinishing);
        UserCredentials stored = (UserCredentials) StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS);
        assertEquals("new@example.com", stored.getEmail());
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountShowsThePageOfTheStoredUser() throws Exception {
        // Credentials are stored before launch so that the account button is visible to tap.
        UserCredentials user = logIn("account@example.com");
        BaseActivity activity = launch();
        tap(activity.accountButton);
        AccountFragment account = (AccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertPage(account.webViewAccount, () -> account.mainViewModel.HTML, "my");
        // The account URL must carry the stored user's id, secure id and email as query
        // parameters.
        assertTrue(shadowOf(account.webViewAccount).getLastLoadedUrl().contains(
                "&mid=" + user.getId() + "&secureid=" + user.getSecureid() + "&email=account@example.com&"));
        assertTrue(account.mainViewModel.HTML.contains("Page for account@example.com"));
        // The account screen has no label, so all five stay gray.
        assertOnlyWhite(activity, null);
    }

    @Test
    public void termsOpensTermsActivityAndFinishes() throws Exception {
        BaseActivity activity = launch();
        // Terms hands over to TermsActivity and finishes this activity instead of swapping a
        // fragment.
        tap(activity.termsButton);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is replayed to build TermsActivity, whose page must be the terms
        // page.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        assertPage(terms.webViewTerms, () -> terms.mainViewModel.HTML, "terms");
    }

    @Test
    public void logOutForgetsTheUserAndShowsLogin() throws Exception {
        logIn("logout@example.com");
        BaseActivity activity = launch();
        tap(activity.logOutButton);
        // Logging out stores null instead of deleting the file, so reading the key returns null
        // rather than throwing.
        assertNull(StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS));
        // The copy held by BaseActivity is cleared as well, and the login screen replaces the
        // current one.
        assertNull(BaseActivity.getUserCredentials());
        assertLoggedIn(activity, false);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof LoginFragment);
        assertEquals(activity.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsTheUidAndOpensSupport() throws Exception {
        BaseActivity activity = launch();
        tap(activity.findViewById(R.id.helpButton));
        String uid = DeviceInfo.getUniqueID(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The help message ends with the device id on a line of its own.
        assertEquals(activity.getString(R.string.help_message) + "\n" + uid, shadowOf(dialog).getMessage().toString());
        // The positive button opens the support page in a browser, with the uid as a query
        // parameter.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://support.example/index.php?rone=support&uid=" + uid, browser.getDataString());
    }
}
