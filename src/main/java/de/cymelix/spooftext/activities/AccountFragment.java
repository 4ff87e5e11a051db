/*
 * Shows the account page: it inflates the account layout, gives its WebView the shared settings
 * from BaseActivity.initializeWebview, and loads the URL that MainViewModel.GetAccount returns for
 * the hosting activity.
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

public class AccountFragment extends Fragment {

    MainViewModel mainViewModel;

    WebView webViewAccount;
    ViewGroup root;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_account, null);
        webViewAccount = root.findViewById(R.id.webViewAccount);
        // root is passed along so that a page opening a new window gets the extra WebView added to
        // this layout.
        webViewAccount = BaseActivity.initializeWebview(webViewAccount, root);
        mainViewModel = new MainViewModel(getActivity());
        String urlString;
        urlString = mainViewModel.GetAccount(getActivity());
        webViewAccount.loadUrl(urlString);
        return root;
    }

}
