/*
 * Uses one click listener for all four buttons: onClick maps the view id to a new fragment
 * instance, and showFragment replaces whatever sits in R.id.main. It goes through the framework
 * Fragment manager, not the support one that the phone screens use.
 */
package de.cymelix.spooftext.tv;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.tv.activities.FreeFragment;
import de.cymelix.spooftext.tv.activities.LoginFragment;
import de.cymelix.spooftext.tv.activities.SendFragment;
import de.cymelix.spooftext.tv.activities.TermsFragment;

/**
 * TV host screen. It swaps the TV fragments into R.id.main, Send first, from a button each for
 * Send, Free, Terms and Login, and holds the pbProgessMain bar that the view models show.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tv);
        findViewById(R.id.sendButton).setOnClickListener(this);
        findViewById(R.id.freeButton).setOnClickListener(this);
        findViewById(R.id.termsButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        // Send appears before any button is pressed.
        showFragment(new SendFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeButton:
                showFragment(new FreeFragment());
                break;
            case R.id.termsButton:
                showFragment(new TermsFragment());
                break;
            case R.id.loginButton:
                showFragment(new LoginFragment());
                break;
            // The default branch covers sendButton and any other view given this listener, so an
            // unknown id falls back to Send.
            default:
                showFragment(new SendFragment());
        }
    }

    void showFragment(Fragment fragment) {
        // replace drops the current fragment and adds no back stack entry, so every press builds a
        // fresh fragment whose page reloads; commit runs asynchronously.
        getFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
    }

    /**
     * The TV fragments set up their WebViews as the phone screens do.
     */
    public static WebView initializeWebview(WebView webView, ViewGroup root) {
        return de.cymelix.spooftext.activities.BaseActivity.initializeWebview(webView, root);
    }
}
