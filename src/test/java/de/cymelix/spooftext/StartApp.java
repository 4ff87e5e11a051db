/*
 * Drives an activity step by step and dumps its state after each step: run parses the taps
 * property, find turns each name into a view, and settle waits for loading, follows started
 * activities, and prints the view tree through print, then the page HTML and the latest toast. The
 * activity that settle returns replaces the current one, so later steps act on whatever screen a
 * tap opened.
 */
package de.cymelix.spooftext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start commands (README): launches the phone or TV app against the API stand-in and prints
 * what its screen shows. -Dtaps=name,name=text,... then taps the views of those id names, or types
 * into them, printing the screen after each step and following any activity that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

    @Test
    public void phone() throws Exception {
        run(de.cymelix.spooftext.activities.BaseActivity.class);
    }

    @Test
    public void tv() throws Exception {
        run(de.cymelix.spooftext.tv.BaseActivity.class);
    }

    void run(Class<? extends Activity> launcher) throws Exception {
        Activity activity = settle(Robolectric.buildActivity(launcher).setup().get());
        // An unset property gives "", which splits into one empty step that is skipped, so nothing
        // is tapped.
        for (String step : System.getProperty("taps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            // The limit of 2 keeps later = signs in the text; for example emailLogin=a=b types
            // "a=b".
            String[] nameAndText = step.split("=", 2);
            View view = find(activity, nameAndText[0]);
            if (nameAndText.length == 2) {
                ((TextView) view).setText(nameAndText[1]);
            } else {
                view.performClick();
            }
            activity = settle(activity);
        }
    }

    /** Lets the requests finish, follows a started activity of the app, and prints the screen. */
    Activity settle(Activity activity) throws Exception {
        View progress = activity.findViewById(R.id.pbProgessMain);
        // Every screen settled here must contain pbProgessMain, because its visibility decides
        // when the requests have finished.
        idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("started " + next.getComponent().getClassName());
            // An explicit intent is replayed to build that activity, which is settled in turn, so
            // a chain such as login, then BaseActivity, is followed to its end.
            return settle(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } else if (next != null) {
            System.out.println("started " + next.getAction() + " " + next.getDataString());
        }
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        // Phone screens use the support fragment manager and the TV screen the framework one; both
        // keep the current screen in R.id.main.
        Object screen = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main)
                : activity.getFragmentManager().findFragmentById(R.id.main);
        // An activity with no fragment in R.id.main, such as TermsActivity, is inspected itself.
        if (screen == null) {
            screen = activity;
        }
        try {
            // Reflection reads the private mainViewModel field and then its public HTML field; a
            // screen without that field prints "page: none".
            Field field = screen.getClass().getDeclaredField("mainViewModel");
            field.setAccessible(true);
            Object viewModel = field.get(screen);
            System.out.println("page: " + viewModel.getClass().getField("HTML").get(viewModel));
        } catch (NoSuchFieldException e) {
            System.out.println("page: none");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        return activity;
    }

    /** The view of that id name: in a showing dialog first, then in R.id.main, then anywhere. */
    View find(Activity activity, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Names are looked up among the app's ids and among android ids, because dialog buttons
        // such as button1 use the latter.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        int androidId = activity.getResources().getIdentifier(name, "id", "android");
        // In a showing dialog the android id wins whenever one exists.
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(androidId != 0 ? androidId : id) : null;
        if (found == null && activity.findViewById(R.id.main) != null) {
            found = activity.findViewById(R.id.main).findViewById(id);
        }
        return found != null ? found : activity.findViewById(id);
    }

    void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        try {
            // An id of 0 or below, such as NO_ID, prints no name.
            line.append(view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "");
        } catch (Resources.NotFoundException e) {
            // an id made at run time has no name
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The colour is masked to its RGB part and printed as six hex digits; for example
            // 0xFFFEFEFE prints as #FEFEFE.
            line.append(String.format(" \"%s\" #%06X", ((TextView) view).getText(), 0xFFFFFF & ((TextView) view).getCurrentTextColor()));
        }
        if (view instanceof WebView) {
            line.append(" loaded ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (line.length() > 0) {
            System.out.println(line.toString().trim());
        }
        // Only ordinary ViewGroups are walked; the children of a WebView are never printed.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
