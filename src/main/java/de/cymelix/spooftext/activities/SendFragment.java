/*
 * Inflates the send layout, prepares its WebView with the phone BaseActivity helper and loads the
 * URL that a new MainViewModel builds via GetSpoof; the phone BaseActivity shows this screen first
 * at launch.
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
 * Shows the send page in a WebView, loading the URL that MainViewModel.GetSpoof returns for the hosting
 * activity.
 */
public class SendFragment extends Fragment {

    MainViewModel mainViewModel;

    WebView sendWebView;
    ViewGroup root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_send, null);
        sendWebView = root.findViewById(R.id.sendWebview);
        sendWebView = BaseActivity.initializeWebview(sendWebView, root);
        mainViewModel = new MainViewModel(getActivity());
        String urlString;
        // The URL is fetched again on every onCreateView, so coming back to this screen loads the
        // page anew.
        urlString = mainViewModel.GetSpoof(getActivity());
        sendWebView.loadUrl(urlString);
        return root;
    }

}
