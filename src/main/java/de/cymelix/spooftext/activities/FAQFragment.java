/*
 * Inflates the FAQ layout, sets up its WebView through the shared phone helper, and loads the URL
 * that a newly made MainViewModel gives for the host activity.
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
 * Shows the FAQ page in a WebView, loading the URL that MainViewModel.GetFAQ returns for the hosting
 * activity.
 */
public class FAQFragment extends Fragment {

    MainViewModel mainViewModel;

    WebView webViewFAQ;
    ViewGroup root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_faq, null);
        webViewFAQ = root.findViewById(R.id.webViewFAQ);
        webViewFAQ = BaseActivity.initializeWebview(webViewFAQ, root);
        // The view model is bound to getActivity(), so this only works while the fragment is
        // attached; the tests read its HTML field afterwards.
        mainViewModel = new MainViewModel(getActivity());
        String urlString;
        urlString = mainViewModel.GetFAQ(getActivity());
        webViewFAQ.loadUrl(urlString);
        return root;
    }

}
