/*
 * Gives every test one shared server and a small set of helpers: idleUntil pumps the main looper
 * where AsyncTask results arrive, tap and type drive views, assertPage checks WebView screens, and
 * register creates an account. API is static, so its initialiser runs when the class loads, before
 * any subclass test uses ApiCalls.
 */
package de.cymelix.spooftext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import de.cymelix.spooftext.API.ApiCalls;
import de.cymelix.spooftext.helpers.TaskDelegate;
import de.cymelix.spooftext.models.UserCredentials;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.ApiStandIn;

/**
 * Base of the tests and the start commands: starts the stubs/ API stand-in once and points the app
 * at it through the spooftext.api setting before ApiCalls is first used.
 */
public abstract class AppHarness {

    /**
     * One server per JVM serves all tests; a start failure appears as an UncheckedIOException
     * while the class loads.
     */
    public static final ApiStandIn API = startApi();

    static ApiStandIn startApi() {
        try {
            // Port 0 lets the system choose a free port, and url() carries the real address into
            // the system property.
            ApiStandIn api = ApiStandIn.start(0);
            System.setProperty("spooftext.api", api.url());
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, where requests answer, until done holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // At most 500 rounds of 20 ms, hence the ten-second limit; a condition that already holds
        // returns without any sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps a view as a user does, then lets the main looper run what the tap posted. */
    public static void tap(View view) {
        // performClick returns false when the view has no click listener, so tapping an inert view
        // fails the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the EditText with that id under root. */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Waits for the page of a WebView screen, then checks its URL and that the stand-in made it. */
    public static void assertPage(WebView webView, Supplier<String> html, String set) throws InterruptedException {
        idleUntil(() -> html.get() != null);
        // The set name must appear as a whole query parameter followed by a further one.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?task=webview&set=" + set + "&"));
        assertTrue(html.get(), html.get().startsWith("<html><body><h1>" + set + "</h1>"));
    }

    /** Registers a user with the stand-in through ApiCalls, as the app's forms do. */
    public static UserCredentials register(Context context, String email, String pass) throws InterruptedException {
        final AtomicReference<Object> user = new AtomicReference<>();
        new ApiCalls(context).register(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                user.set(result);
            }
        }, "Test User", email, pass, pass, true);
        // Waits for a non-null result; a registration that hands back null runs into the timeout
        // here.
        idleUntil(() -> user.get() != null);
        return (UserCredentials) user.get();
    }
}
