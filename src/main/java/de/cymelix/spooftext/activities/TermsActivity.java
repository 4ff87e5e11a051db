/*
 * Standalone activity that loads the terms page into the WebView of its own layout, asking a
 * MainViewModel bound to itself for the URL.
 */
package de.cymelix.spooftext.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.models.MainViewModel;

/**
 * Shows the terms page in a WebView. It holds its own pbProgessMain, which MainViewModel.GetTerms
 * needs.
 */
public class TermsActivity extends AppCompatActivity {

    MainViewModel mainViewModel;
    WebView webViewTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        webViewTerms = findViewById(R.id.webViewTerms);
        // The WebView's parent serves as the root that the helper expects, since an activity has
        // no inflated root field.
        webViewTerms = BaseActivity.initializeWebview(webViewTerms, (ViewGroup) webViewTerms.getParent());
        mainViewModel = new MainViewModel(this);
        webViewTerms.loadUrl(mainViewModel.GetTerms(this));
    }
}
