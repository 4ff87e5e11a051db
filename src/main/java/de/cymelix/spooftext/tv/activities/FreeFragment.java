/*
 * Shows a web page for this screen: the layout's WebView is first prepared by
 * BaseActivity.initializeWebview, then loaded with the URL that MainViewModel.GetFree returns.
 * GetFree also shows the activity's progress bar and hides it when its own request completes.
 */
package de.cymelix.spooftext.tv.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.tv.BaseActivity;
import de.cymelix.spooftext.tv.models.MainViewModel;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FreeFragment extends Fragment {
    MainViewModel mainViewModel;
    ViewGroup root;
    WebView webViewFree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the root layout params from the parent,
        // and leaves attaching the view to the fragment system, which adds the returned view.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_free_tv, container, false);
        webViewFree = root.findViewById(R.id.webViewFree);
        // The returned WebView replaces the field, so the loadUrl call below acts on whatever
        // initializeWebview hands back.
        webViewFree = BaseActivity.initializeWebview(webViewFree, root);

        //Create the viewModel
        mainViewModel = new MainViewModel(getActivity());


        //Get the url that will be loaded in the webview, and load it there
        String url = mainViewModel.GetFree(getActivity());
        // GetFree returns the URL at once, while its request's result arrives later in a callback,
        // so this load does not wait for that request.
        webViewFree.loadUrl(url);

        return root;
    }
}
