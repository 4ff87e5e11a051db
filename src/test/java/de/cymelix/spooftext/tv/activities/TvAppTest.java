/*
 * Robolectric tests that drive the TV BaseActivity through its fragments by tapping buttons and
 * typing into the login form. After each tap they check which fragment holds the R.id.main
 * container, the latest toast and the stored credentials. The login and register flows each show a
 * refusal first and then succeed on the same form. Success is judged by the activity finishing,
 * the new email being saved under USER_CREDENTIALS and BaseActivity being started again. emailRule
 * calls isValidEmail on a detached LoginFragment, with no activity involved.
 */
package de.cymelix.spooftext.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ToggleButton;

import de.cymelix.spooftext.AppHarness;
import de.cymelix.spooftext.R;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.models.UserCredentials;
import de.cymelix.spooftext.tv.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvAppTest extends AppHarness {

    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly set-up activity
     * and starts on its first screen.
     */
    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    <T> T shown(Class<T> type) {
        // Class.cast lets null through, so if no fragment is in R.id.main this returns null and
        // the test fails later with a NullPointerException. If a different fragment is shown, it
        // throws ClassCastException here instead.
        return type.cast(activity.getFragmentManager().findFragmentById(R.id.main));
    }

    void assertOpensBaseActivityAnewWith(String email) throws Exception {
        // Storage and the started intent are read only after the activity reports finishing, so
        // the checks below see the state left once the flow is complete.
        idleUntil(activity::isFinishing);
        UserCredentials stored = (UserCredentials) StorageHelper.readObject(activity, StorageNamesHelper.USER_CREDENTIALS);
        assertEquals(email, stored.getEmail());
        // getNextStartedActivity gives null if nothing was started, which fails here with a
        // NullPointerException. The class-name check proves the activity restarts itself rather
        // than opening another screen.
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchShowsSendScreen() throws Exception {
        SendFragment send = shown(SendFragment.class);
        assertPage(send.sendWebView, () -> send.mainViewModel.HTML, "spoof");
    }

    @Test
    public void freeAndTermsShowTheirPages() throws Exception {
        tap(activity.findViewById(R.id.freeButton));
        FreeFragment free = shown(FreeFragment.class);
        assertPage(free.webViewFree, () -> free.mainViewModel.HTML, "free");
        tap(activity.findViewById(R.id.termsButton));
        TermsFragment terms = shown(TermsFragment.class);
        assertPage(terms.webviewTerms, () -> terms.mainViewModel.HTML, "terms");
    }

    @Test
    public void loginShowsRefusalThenStoresTheUser() throws Exception {
        // The user is registered before the form opens, so the first attempt fails only because of
        // the wrong password.
        register(activity, "tv@example.com", "secret");
        tap(activity.findViewById(R.id.loginButton));
        View form = shown(LoginFragment.class).root;
        type(form, R.id.emailLogin, "tv@example.com");
        type(form, R.id.passwordLogin, "wrong");
        tap(form.findViewById(R.id.loginButton));
        // Polls until the refusal toast shows up, so the wrong-password reply may arrive after the
        // tap returns.
        idleUntil(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));

        // The email typed earlier stays in the form, so only the password is replaced for the
        // second attempt.
        type(form, R.id.passwordLogin, "secret");
        tap(form.findViewById(R.id.loginButton));
        assertOpensBaseActivityAnewWith("tv@example.com");
    }

    @Test
    public void registerChecksPasswordsThenStoresTheUser() throws Exception {
        tap(activity.findViewById(R.id.loginButton));
        View form = shown(LoginFragment.class).root;
        type(form, R.id.nameRegister, "TV User");
        type(form, R.id.emailRegister, "tv-new@example.com");
        type(form, R.id.passwordRegister, "secret");
        type(form, R.id.repeatPasswordRegister, "other");
        ((ToggleButton) form.findViewById(R.id.checkBox)).setChecked(true);
        tap(form.findViewById(R.id.registerButton));
        // Unlike the login refusal, this is checked right after the tap with no waiting. The
        // mismatch must therefore be caught on the tap itself, with the progress bar left hidden.
        assertEquals(activity.getString(R.string.repeat_password_correctly), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.pbProgessMain).getVisibility());

        type(form, R.id.repeatPasswordRegister, "secret");
        tap(form.findViewById(R.id.registerButton));
        assertOpensBaseActivityAnewWith("tv-new@example.com");
    }

    @Test
    public void emailRule() {
        // The fragment is never attached, so isValidEmail has to work without a context or views.
        LoginFragment login = new LoginFragment();
        assertTrue(login.isValidEmail("first.last@mail.example.com"));
        assertTrue(login.isValidEmail("user+tag@example.de"));
        // Each case fails for a different reason: no @ sign, no dot in the domain, a one-letter
        // last label, a space, an empty local part, or a trailing dot.
        for (String bad : new String[]{"plain", "a@b", "a@b.c", "a b@example.com", "@example.com", "a@example.com."}) {
            // Passing the address as the message makes a failure name the input that was wrongly
            // accepted.
            assertFalse(bad, login.isValidEmail(bad));
        }
    }
}
