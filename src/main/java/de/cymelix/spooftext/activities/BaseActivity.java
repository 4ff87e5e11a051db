/*
 * Hosts the app's main screen: a side menu whose buttons swap fragments into the R.id.main
 * container and highlight the matching menu text. onCreate reads stored credentials into a static
 * field to pick logged-in or logged-out buttons, and log out clears both the stored and the
 * in-memory copy. A Wearable GoogleApiClient is built in onCreate, connected in onStart and
 * disconnected in onStop. Once it connects, a background thread sends the device UID, plus
 * credential details when logged in, to every connected node. The static initializeWebview helper
 * gives fragments' WebViews shared settings.
 */
package de.cymelix.spooftext.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.helpers.DeviceInfo;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.models.MainViewModel;
import de.cymelix.spooftext.models.UserCredentials;

import java.io.IOException;

public class BaseActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * The inactive menu texts use the gray color and the selected one uses white. changeMenuColor
     * parses both strings.
     */
    private String grayColor = "#757281";
    private String whiteColor = "#FEFEFE";
    /**
     * Shared across all instances. onCreate fills it from storage, and onConnected reads it to
     * build the wearable message.
     */
    private static UserCredentials userCredentials;

    /**
     * These fields stay null until ButterKnife.bind in onCreate fills them through
     * BaseActivity$$ViewBinder.
     */
    @Bind(R.id.textSend) TextView textSend;
    @Bind(R.id.textBuy) TextView textBuy;
    @Bind(R.id.textFAQ) TextView textFAQ;
    @Bind(R.id.textFree) TextView textFree;
    @Bind(R.id.textLogin) TextView textLogin;
    @Bind(R.id.accountButton) RelativeLayout accountButton;
    @Bind(R.id.loginButton) RelativeLayout loginButton;
    @Bind(R.id.termsButton) RelativeLayout termsButton;
    @Bind(R.id.logOutButton) RelativeLayout logOutButton;


    MainViewModel mainViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // bind has to follow setContentView because the views are looked up in that layout. It
        // also has to come before changeMenuColor and changeButtonsIfLoggedIn, which use the bound
        // fields.
        ButterKnife.bind(this);


        // SendFragment is the start screen. The transaction is committed only after the credential
        // check below.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SendFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textSend);
        try {
            // A null result means nothing is stored, which gives the logged-out buttons. If
            // reading throws, the stack trace is printed, neither branch runs, and the buttons
            // keep the visibility the layout gives them.
            this.userCredentials = (UserCredentials) StorageHelper.readObject(getApplicationContext(), StorageNamesHelper.USER_CREDENTIALS);
            if (this.userCredentials == null) {
                changeButtonsIfLoggedIn(false);
            } else {
                changeButtonsIfLoggedIn(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        tx.commit();

        // onCreate always runs before onStart, so googleClient is set by the time onStart calls
        // connect.
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mainViewModel= new MainViewModel(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        String message= mainViewModel.getUID();
        if(userCredentials!=null) {
            try {
                // The catch only covers building the string and starting the thread. Failures
                // inside run happen on the new thread and are not caught here. If building fails,
                // the UID alone is sent.
                new SendToDataLayerThread("/message_path", message+ " " + userCredentials.getSecureid() + " " + userCredentials.getEmail() + " " + userCredentials.getId()).start();
            }
            catch (Exception e){
                Log.d("myTag", "usercredeatials execption " + e.toString());
                new SendToDataLayerThread("/message_path", message).start();
            }

        }
        else {
            new SendToDataLayerThread("/message_path",message).start();
        }

    }

    @Override
    protected void onStop() {
        // Disconnecting only when connected skips the case where onStart's connect had not
        // finished or had failed.
        if (null != googleClient && googleClient.isConnected()) {
            googleClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Declared here and also read by SendToDataLayerThread through the enclosing instance.
     */
    GoogleApiClient googleClient;

    @Override
    protected void onStart() {
        super.onStart();
        googleClient.connect();
    }

    /**
     * Each menu handler builds a new fragment, replaces whatever is in R.id.main, highlights its
     * menu text, then commits.
     */
    @OnClick(R.id.sendButton)
    public void onSendClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SendFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textSend);
        tx.commit();
    }

    /**
     * Static, so other screens can read the credentials without a reference to this activity. Only
     * onCreate assigns it, and log out clears it.
     */
    public static UserCredentials getUserCredentials() {
        return userCredentials;
    }

    /**
     * The "tagCredits" tag is what onActivityResult looks up to forward results to this fragment.
     */
    @OnClick(R.id.buyButton)
    public void onBuyClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new BuyFragment();
        tx.replace(R.id.main, fragment,"tagCredits");
        changeMenuColor(textBuy);
        tx.commit();
    }

    @OnClick(R.id.faqButton)
    public void onFAQClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new FAQFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textFAQ);
        tx.commit();
    }

    @OnClick(R.id.termsButton)
    public void onTermsClick(){

        // finish removes this activity from the back stack, so Back from the terms screen does not
        // return here.
        Intent i = new Intent(this, TermsActivity.class);
        startActivity(i);
        finish();



    }

    @OnClick(R.id.freeButton)
    public void onFreeClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new FreeFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textFree);
        tx.commit();
    }

    @OnClick(R.id.loginButton)
    public void onLoginClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new LoginFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textLogin);
        tx.commit();
    }

    @OnClick(R.id.accountButton)
    public void onAccountClick(){
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new AccountFragment();
        tx.replace(R.id.main, fragment);
        // The account screen has no menu text of its own, so passing null leaves all five texts
        // gray.
        changeMenuColor(null);
        tx.commit();
    }

    @OnClick(R.id.logOutButton)
    public void onLogOutClick(){

        try {
            // Writing null makes the next onCreate read null and show the logged-out buttons. If
            // the write fails, the trace is printed and the in-memory state below is still
            // cleared.
            StorageHelper.writeObject(getApplicationContext(), StorageNamesHelper.USER_CREDENTIALS, null);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        userCredentials = null;
        changeButtonsIfLoggedIn(false);

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new LoginFragment();
        tx.replace(R.id.main, fragment);
        changeMenuColor(textLogin);
        tx.commit();

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.helpButton)
    public void onHelpClick(){
        // setCancelable(false) means only the two buttons close the dialog. The device UID appears
        // in the message and in the support URL query.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final String uid= DeviceInfo.getUniqueID(getApplicationContext());

        alertDialogBuilder.setTitle(getResources().getString(R.string.help_title));


        alertDialogBuilder
                .setMessage(getResources().getString(R.string.help_message) + "\n" + uid)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.help_support),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String url = "https://support.example/index.php?rone=support&uid=" + uid;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Changes the given WebView in place and returns that same instance. root is the view group
     * that receives any extra WebView a page opens as a new window. Being static lets fragments
     * such as AccountFragment call it without a reference to the activity.
     */
    public static WebView initializeWebview(final WebView webView, final ViewGroup root){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.clearCache(true);
                view.clearHistory();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("googleplay", "the url is " + url);

                view.loadUrl(url);
                return true; // then it is not handled by default action
            }



            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the WebView is hidden. INVISIBLE keeps its space in the
                // layout.
                webView.setVisibility(View.INVISIBLE);
            }
        });

        // creates a WebView to handle target="_blank" links
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view,boolean dialog, boolean userGesture, Message resultMsg) {
                WebView newWebView = new WebView(root.getContext());
                root.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        return webView;
    }

    /**
     * Resets all five menu texts to gray, then turns only the given one white. null leaves every
     * text gray. This must be called after bind, because it uses the bound fields.
     */
    public void changeMenuColor(TextView button) {
        textSend.setTextColor(Color.parseColor(grayColor));
        textBuy.setTextColor(Color.parseColor(grayColor));
        textFAQ.setTextColor(Color.parseColor(grayColor));
        textFree.setTextColor(Color.parseColor(grayColor));
        textLogin.setTextColor(Color.parseColor(grayColor));
        if (button != null) {
            button.setTextColor(Color.parseColor(whiteColor));
        }
    }

    /**
     * Logged in shows account and log out and removes login and terms. Logged out does the
     * reverse. GONE also frees the layout space of the hidden buttons.
     */
    public void changeButtonsIfLoggedIn(boolean userLoggedIn) {
        if (userLoggedIn) {
            loginButton.setVisibility(View.GONE);
            termsButton.setVisibility(View.GONE);
            accountButton.setVisibility(View.VISIBLE);
            logOutButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            termsButton.setVisibility(View.VISIBLE);
            accountButton.setVisibility(View.GONE);
            logOutButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("browser","Now onactivityresult in activity");
        BuyFragment buyFragment;
        // Only onBuyClick uses the "tagCredits" tag, so the cast holds. When the buy screen is not
        // in the fragment manager, the result is dropped after the super call.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tagCredits");
        if(fragment!= null){
            buyFragment= (BuyFragment) fragment;
            buyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs off the main thread because both await calls block until the Wearable API answers. It
     * reuses the outer googleClient, which must already be connected.
     */
    class SendToDataLayerThread extends Thread {
        String path;
        String message;

        // Constructor for sending data objects to the data layer
        SendToDataLayerThread(String p, String msg) {
            path = p;
            message = msg;
        }

        public void run() {
            // With no connected nodes the loop body never runs and nothing is sent. getBytes uses
            // the platform's default charset.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
            for (Node node : nodes.getNodes()) {
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleClient, node.getId(), path, message.getBytes()).await();
                // Each node's result is only logged. A failed send is not retried, and the
                // remaining nodes are still tried.
                if (result.getStatus().isSuccess()) {
                    Log.v("myTag", "Message sent to: " + node.getDisplayName());
                }
                else {
                    // Log an error
                    Log.v("myTag", "ERROR: failed to send Message");
                }
            }
        }
    }

}
