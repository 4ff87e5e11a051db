/*
 * Shows the terms as a web page. The WebView from the terms layout is prepared by
 * BaseActivity.initializeWebview and then loaded with the String from GetTerms. Like the send
 * screen, it uses the MainViewModel from de.cymelix.spooftext.models rather than the tv.models
 * one.
 */
package de.cymelix.spooftext.tv.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.models.MainViewModel;
import de.cymelix.spooftext.tv.BaseActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TermsFragment extends Fragment {

    MainViewModel mainViewModel;

    ViewGroup root;

    WebView webviewTerms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the XML root's layout params are not applied against a container;
        // the returned view is attached by the fragment system.
        root = (ViewGroup)inflater.inflate(R.layout.fragment_terms_tv, null);
        webviewTerms = root.findViewById(R.id.webViewTerms);
        webviewTerms = BaseActivity.initializeWebview(webviewTerms, root);


        //Create the viewModel
        mainViewModel = new MainViewModel(getActivity());

        //Get the url that will be loaded in the webview, and load it there
        String url = mainViewModel.GetTerms(getActivity());
        // The URL is returned synchronously by GetTerms and loaded without waiting for any later
        // callback.
        webviewTerms.loadUrl(url);

        Log.d("test","In termsfragmnet oncreatedview");
        return root;
    }
}
