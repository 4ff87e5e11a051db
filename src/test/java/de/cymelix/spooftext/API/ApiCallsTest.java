/*
 * Robolectric tests of the API layer against the ApiStandIn server started by AppHarness: a
 * refused connection, answers that are no JSON, transaction checks through both the phone and the
 * TV view models, error toasts and the device id. Tests that change the static ApiCalls.MAIN_URL
 * restore it in finally, because later tests share that field.
 */
package de.cymelix.spooftext.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.view.View;

import de.cymelix.spooftext.AppHarness;
import de.cymelix.spooftext.R;
import de.cymelix.spooftext.activities.BaseActivity;
import de.cymelix.spooftext.helpers.DeviceInfo;
import de.cymelix.spooftext.helpers.TaskDelegate;
import de.cymelix.spooftext.models.MainViewModel;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest extends AppHarness {

    @Test
    public void noAnswerShowsNetworkErrorAndHidesProgress() throws Exception {
        String apiUrl = ApiCalls.MAIN_URL;
        // Binding to port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so every request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiCalls.MAIN_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/2.0/index.php";
        }
        try {
            // Launching the phone activity alone starts a request; its failure must raise the
            // network_error toast and hide pbProgessMain.
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.pbProgessMain).getVisibility());
        } finally {
            ApiCalls.MAIN_URL = apiUrl;
        }
    }

    @Test
    public void answerThatIsNoJsonArrayEndsLoginAndRegisterInAnError() throws Exception {
        String apiUrl = ApiCalls.MAIN_URL;
        // The stand-in answers these requests with an HTML page, as a failing server may.
        ApiCalls.MAIN_URL = apiUrl + "?task=webview&set=error&then=";
        try {
            Application app = RuntimeEnvironment.getApplication();
            final AtomicReference<String> login = new AtomicReference<>();
            final AtomicReference<String> register = new AtomicReference<>();
            // Both requests run at the same time; idleUntil waits for both statuses before
            // anything is compared.
            new ApiCalls(app).login(delegate(login), "html@example.com", "pw");
            new ApiCalls(app).register(delegate(register), "Html", "html@example.com", "pw", "pw", true);
            idleUntil(() -> login.get() != null && register.get() != null);
            assertEquals("error", login.get());
            assertEquals("error", register.get());
        } finally {
            ApiCalls.MAIN_URL = apiUrl;
        }
    }

    @Test
    public void verifyTransactionHandsTheUnpaidAnswerToTheDelegate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<String> phone = new AtomicReference<>();
        final AtomicReference<String> tv = new AtomicReference<>();
        // Only the token differs between the two calls, so each expected status names the request
        // it came from.
        new MainViewModel(app).VerifyTransaction(1, "dev", "token-phone", "sid", "credits100", "order", "sig",
                "de.cymelix.spooftext", 0, 0, delegate(phone), "false");
        new de.cymelix.spooftext.tv.models.MainViewModel(app).VerifyTransaction(1, "dev", "token-tv", "sid",
                "credits100", "order", "sig", "de.cymelix.spooftext", 0, 0, delegate(tv), "false");
        idleUntil(() -> phone.get() != null && tv.get() != null);
        // The status echoes product and token, so an answer given to the wrong view model fails
        // here.
        assertEquals("error: credits100 is not paid, token token-phone", phone.get());
        assertEquals("error: credits100 is not paid, token token-tv", tv.get());
    }

    /**
     * Keeps only the status string and ignores the result object; a null status keeps idleUntil
     * waiting until it times out.
     */
    static TaskDelegate delegate(final AtomicReference<String> status) {
        return new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                status.set(statusResult);
            }
        };
    }

    @Test
    public void errorsAreJoinedWithBlankLinesAndNoneShowsNoToast() {
        MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
        // Covers both ends of ManipulateErrors: an empty list must show no toast, and three
        // entries become one toast text separated by blank lines.
        viewModel.ManipulateErrors(new ArrayList<String>());
        assertEquals(0, ShadowToast.shownToastCount());
        viewModel.ManipulateErrors(new ArrayList<>(Arrays.asList("first", "second", "third")));
        assertEquals("first\n\nsecond\n\nthird", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uniqueIdStaysOnceMade() {
        Application app = RuntimeEnvironment.getApplication();
        String uid = DeviceInfo.getUniqueID(app);
        // ANDROID_ID is changed after the first call, yet the id must stay the same, both from
        // getUniqueID and from ApiCalls.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertEquals(uid, DeviceInfo.getUniqueID(app));
        assertEquals(uid, new ApiCalls(app).getUID());
    }
}
