/*
 * Each view creation inflates the free-credits layout, prepares the WebView via
 * BaseActivity.initializeWebview and loads the URL returned by a new MainViewModel's GetFree.
 */
package de.cymelix.spooftext.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.models.MainViewModel;

/**
 * Shows the free credits page in a WebView, loading the URL that MainViewModel.GetFree returns
 * for the hosting activity.
 */
public class FreeFragment extends Fragment {

    MainViewModel mainViewModel;

    WebView webViewFree;
    ViewGroup root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_free, null);
        webViewFree = root.findViewById(R.id.webViewFree);
        webViewFree = BaseActivity.initializeWebview(webViewFree, root);
        mainViewModel = new MainViewModel(getActivity());
        String urlString;
        // GetFree is given the activity again, beside the constructor, and its string goes
        // straight to loadUrl with no check.
        urlString = mainViewModel.GetFree(getActivity());
        webViewFree.loadUrl(urlString);
        return root;
    }

}
