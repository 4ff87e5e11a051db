/*
 * Builds its view anew on every onCreateView: it inflates the layout, configures the WebView
 * through the phone BaseActivity helper, then asks a fresh MainViewModel for the purchase page URL
 * and loads it.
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
 * Shows the PayPal page for buying credits in a WebView, loading the URL that
 * MainViewModel.GetPaypal returns for the hosting activity. BaseActivity finds it by its tag
 * "tagCredits" and forwards activity results to it.
 */
public class BuyFragment extends Fragment {

    MainViewModel mainViewModel;

    WebView webViewBuy;
    ViewGroup root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the container's layout parameters and attaches
        // nothing here; the fragment manager attaches the returned root.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_buy, null);
        webViewBuy = root.findViewById(R.id.webViewBuy);
        // The WebView returned by the helper replaces the one found by id, and the helper is given
        // root as well.
        webViewBuy = BaseActivity.initializeWebview(webViewBuy, root);
        mainViewModel = new MainViewModel(getActivity());
        String urlString;
        urlString = mainViewModel.GetPaypal(getActivity());
        webViewBuy.loadUrl(urlString);
        return root;
    }

}
