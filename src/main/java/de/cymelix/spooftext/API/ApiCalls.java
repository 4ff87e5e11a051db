/*
 * Client for the app's backend API: each public method builds a GET query URL from a base URL, a
 * task selector and a device/user info fragment, then hands it to an ApiHelper along with an
 * anonymous ApiDelegate. When ApiHelper reports back with the response text, or null on failure,
 * the delegate turns it into a result object plus a status string for the caller's TaskDelegate.
 * Login and register parse a two-element JSON array of status and messages. The webview calls pass
 * the raw response on as success. Purchase verification passes the raw response on as both message
 * and status.
 */
package de.cymelix.spooftext.API;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import de.cymelix.spooftext.helpers.DeviceInfo;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.helpers.TaskDelegate;
import de.cymelix.spooftext.models.UserCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import notification.com.common.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCalls {

    /**
     * Base endpoint for purchase verification: the "spooftext.api" system property, if set,
     * replaces the default base, and the fixed payment query is always appended after "/?". The
     * field is static, so every instance shares it.
     */
    static String MAIN_PURCHASE_URL = System.getProperty("spooftext.api", "https://api.sample-host.example/2.0/index.php") + "/?task=payment&set=verifygoogle&devacc=spoofbox";
    /**
     * Base endpoint for all other calls; the same system property overrides it. Each call appends
     * "?task=..." to it, so the value must not already carry a query string.
     */
    static String MAIN_URL = System.getProperty("spooftext.api", "https://api.sample-host.example/2.0/index.php");
    /**
     * Read once per instance at construction, so a language change only shows up in instances
     * created afterwards.
     */
    final String PHONE_LANGUAGE = DeviceInfo.getPhoneLanguage();
    final int MEMBER_ID = 0;
    final String SECURE_ID = "SecureID";
    protected Context context;
    String UID;
    String OS_NAME;

    /**
     * The os_name resource decides the device flavour: when it is "androidwear" the unique ID is
     * left empty, so every request from that build sends "&uid=" with no value.
     */
    public ApiCalls(Context context) {
        if (context.getResources().getString(R.string.os_name).equals("androidwear"))
            UID = "";
        else UID = DeviceInfo.getUniqueID(context);
        this.context = context;
        OS_NAME = context.getResources().getString(R.string.os_name);
    }

    /**
     * Rewrites both static base URLs at once, so it affects every existing and future instance. It
     * also discards any "spooftext.api" override.
     */
    public static void setHTTP() {
        MAIN_PURCHASE_URL = "http://api.sample-host.example/2.0/index.php/?task=payment&set=verifygoogle&devacc=spoofbox";
        MAIN_URL = "http://api.sample-host.example/2.0/index.php";
    }

    //getter method for uid
    public String getUID() {
        // Empty string on the "androidwear" build, otherwise the ID taken from DeviceInfo when the
        // object was constructed.
        return UID;
    }

    /**
     * Anonymous info fragment sent when no stored credentials exist. It always begins with "&", so
     * it must follow a "?task=" part, and mid, secureid and email are sent as empty values.
     */
    private String getURLInfoPart() {
        String url = "&osname=" + OS_NAME +
                "&lang=" + PHONE_LANGUAGE +
                "&uid=" + UID +
                "&app=sms" +
                "&appversion=" + getVersionName() +
                "&appident=com.spoofbox.spooftext" +
                "&mid=" +
                "&secureid=" +
                "&email=" +
                "&version=" + getVersion();

        return url;
    }

    /**
     * Same fragment as getURLInfoPart, but filled with the stored user's id, secure id and email
     * when credentials can be read. Any read failure or null result falls back to the anonymous
     * fragment.
     */
    protected String getURLInfoPartForWebViews() {
        UserCredentials user = null;
        try {
            // A failed read or a failed cast is only printed; user stays null and the anonymous
            // branch is taken.
            user = (UserCredentials) StorageHelper.readObject(context, StorageNamesHelper.USER_CREDENTIALS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (user != null) {
            String url = "&osname=" + OS_NAME +
                    "&lang=" + PHONE_LANGUAGE +
                    "&uid=" + UID +
                    "&app=sms" +
                    "&appversion=" + getVersionName() +
                    "&appident=com.spoofbox.spooftext" +
                    "&mid=" + user.getId() +
                    "&secureid=" + user.getSecureid() +
                    "&email=" + user.getEmail() +
                    "&version=" + getVersion();
            return url;
        } else {
            return getURLInfoPart();
        }
    }

    /**
     * Shorter fragment used by login and register: it carries only OS name, language and UID, with
     * no app version or member fields.
     */
    private String getURLInfoPartLogin() {
        String url = "&osname=" + OS_NAME +
                "&lang=" + PHONE_LANGUAGE +
                "&uid=" + UID;
        return url;
    }

    /**
     * Sends the login request and reports through delegate in one of two ways: a UserCredentials
     * object with the server status, or a list of message strings with the server status or
     * "error".
     */
    public void login(final TaskDelegate delegate, String email, String pass) {
        String url;
        try {
            // Email and password are percent-encoded, so characters such as "&" or "+" in a
            // password cannot break the query.
            url = MAIN_URL + "?task=login" + "&email=" + URLEncoder.encode(email, "utf-8") + "&pass=" + URLEncoder.encode(pass, "utf-8") + getURLInfoPartLogin();
        } catch (UnsupportedEncodingException ex) {
            // Fallback for the case where UTF-8 counts as unsupported: the raw values are
            // concatenated unencoded.
            url = MAIN_URL + "?task=login" + "&email=" + email + "&pass=" + pass + getURLInfoPartLogin();
            ex.printStackTrace();
        }
        // Logs the URL without the email and password parameters.
        Log.d("login", MAIN_URL + "?task=login" + getURLInfoPartLogin());


        // Created fresh for each call, so messages from one request never leak into another; the
        // callback fills it before handing it to delegate.
        final ArrayList<String> messageArrayList = new ArrayList<>();

        final Gson gson = new Gson();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {

                // A null result is how ApiHelper reports a failed request, and it goes to the else
                // branch below.
                if (result != null) {
                    String receivedString = (String) result;
                    Log.d("login", "result " + result.toString());

                    try {
                        // Expected response shape: element 0 holds "status" and element 1 holds
                        // "messages". A missing element or key throws JSONException and is
                        // reported as a network error.
                        JSONArray mainJsonArray = new JSONArray(receivedString);
                        JSONObject statusObject = mainJsonArray.getJSONObject(0);
                        String status = statusObject.getString("status");
                        JSONObject messageObject = mainJsonArray.getJSONObject(1);

                        //if there is one or multiple error messages
                        if (status.contains("error")) {
                            // "messages" is read as text and parsed again, so it may be a JSON
                            // array or a string containing one. For example,
                            // [{"status":"error"},{"messages":["Wrong password"]}] yields the list
                            // ["Wrong password"] with status "error".
                            JSONArray jsonArray = new JSONArray(messageObject.getString("messages"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //get error message
                                messageArrayList.add(jsonArray.getString(i));
                            }
                            delegate.taskCompletionResult(messageArrayList, status);
                        } else //if no error and receiving login item information
                        {
                            // On any status not containing "error", the messages text is mapped
                            // onto UserCredentials by Gson. A shape mismatch there raises a Gson
                            // exception, not JSONException, so the catch below does not handle it.
                            UserCredentials userCredentials = gson.fromJson(messageObject.getString("messages"), UserCredentials.class);
                            Log.d("login", String.valueOf(userCredentials.getId()));
                            delegate.taskCompletionResult(userCredentials, status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported to the user in the same way as a lost
                        // connection: the localized network_error text with status "error".
                        messageArrayList.add(context.getResources().getString(R.string.network_error));
                        delegate.taskCompletionResult(messageArrayList, "error");
                    }
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        // The anonymous delegate above is the only place the response is handled; this method
        // itself returns nothing.
        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        Log.d("url", "The url in Apicalls is" + MAIN_URL + "?task=login" + getURLInfoPartLogin());
    }

    /**
     * Same request and response handling as login, with full name, a second password field and the
     * terms flag added. A null terms value throws NullPointerException at terms.toString().
     */
    public void register(final TaskDelegate delegate, String name, String email, String pass, String passw, Boolean terms) {
        String url;
        try {
            // Boolean.toString gives "true" or "false", so the terms parameter is always one of
            // those two words.
            url = MAIN_URL + "?task=register" + "&fullname=" + URLEncoder.encode(name, "utf-8") + "&email=" + URLEncoder.encode(email, "utf-8") + "&pass=" + URLEncoder.encode(pass, "utf-8") + "&passw=" + URLEncoder.encode(passw, "utf-8") + "&terms=" + URLEncoder.encode(terms.toString(), "utf-8") + getURLInfoPartLogin();
        } catch (UnsupportedEncodingException ex) {
            url = MAIN_URL + "?task=register" + "&fullname=" + name + "&email=" + email + "&pass=" + pass + "&passw=" + passw + "&terms=" + terms + getURLInfoPartLogin();

            ex.printStackTrace();
        }

        // Like the login log, this omits the personal fields.
        Log.d("register", "The url is " + MAIN_URL + "?task=register" + getURLInfoPartLogin());

        final ArrayList<String> messageArrayList = new ArrayList<>();

        final Gson gson = new Gson();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                Log.d("register", String.valueOf(result));

                if (result != null) {
                    String receivedString = (String) result;
                    try {
                        JSONArray mainJsonArray = new JSONArray(receivedString);
                        JSONObject statusObject = mainJsonArray.getJSONObject(0);
                        String status = statusObject.getString("status");
                        JSONObject messageObject = mainJsonArray.getJSONObject(1);

                        //if there is one or multiple error messages
                        if (status.contains("error")) {
                            JSONArray jsonArray = new JSONArray(messageObject.getString("messages"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //get error message
                                messageArrayList.add(jsonArray.getString(i));
                            }
                            delegate.taskCompletionResult(messageArrayList, status);
                        } else //if no error and receiving login item information
                        {
                            // Registration success returns the same UserCredentials shape as
                            // login, so callers can treat both results alike.
                            UserCredentials userCredentials = gson.fromJson(messageObject.getString("messages"), UserCredentials.class);
                            delegate.taskCompletionResult(userCredentials, status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageArrayList.add(context.getResources().getString(R.string.network_error));
                        delegate.taskCompletionResult(messageArrayList, "error");
                    }
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        Log.d("url", "The url in Apicalls is " + MAIN_URL + "?task=register" + getURLInfoPartLogin());
    }

    /**
     * Requests the FAQ page and also returns the full URL it requested, so the caller gets the URL
     * at once and the response text later through delegate.
     */
    public String getFAQ(final TaskDelegate delegate) {

        String url;
        String secondUrl = getURLInfoPartForWebViews();
        // Returns "" without sending anything when the info fragment is empty. The fragment
        // builders always start with "&", so this applies only when they produce nothing.
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=faq" + secondUrl;

        final ArrayList<String> messageArrayList = new ArrayList<>();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                if (result != null) {
                    // A non-null response always counts as success; its text is not inspected.
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        // The returned URL includes the member id, secure id and email whenever stored credentials
        // exist.
        return url;

    }


    /**
     * Same flow as getFAQ, with "set=paypal".
     */
    public String getPaypal(final TaskDelegate delegate) {
        String url;
        String secondUrl = getURLInfoPartForWebViews();
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=paypal" + secondUrl;

        final ArrayList<String> messageArrayList = new ArrayList<>();
        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                if (result != null) {
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };
        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        return url;
    }

    /**
     * Same flow as getFAQ, with "set=free".
     */
    public String getFree(final TaskDelegate delegate) {
        String url;
        String secondUrl = getURLInfoPartForWebViews();
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=free" + secondUrl;

        final ArrayList<String> messageArrayList = new ArrayList<>();
        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                if (result != null) {
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);

        return url;
    }

    /**
     * Same flow as getFAQ, with "set=my"; only stored credentials make the returned page
     * user-specific.
     */
    public String getAccount(final TaskDelegate delegate) {
        String url;
        String secondUrl = getURLInfoPartForWebViews();
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=my" + secondUrl;
        final ArrayList<String> messageArrayList = new ArrayList<>();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {

                if (result != null) {
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);

        return url;
    }

    /**
     * Same flow as getFAQ, with "set=terms"; the log line leaves out the info fragment.
     */
    public String getTerms(final TaskDelegate delegate) {
        String url;
        String secondUrl = getURLInfoPartForWebViews();
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=terms" + secondUrl;

        final ArrayList<String> messageArrayList = new ArrayList<>();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                if (result != null) {
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        Log.d("url", "The url in Apicalls is " + MAIN_URL + "?task=webview&set=terms");

        return url;
    }

    /**
     * Same flow as getFAQ, with "set=spoof".
     */
    public String getSpoof(final TaskDelegate delegate) {
        String url;
        String secondUrl = getURLInfoPartForWebViews();
        if (secondUrl.length() == 0) {
            return "";
        }

        url = MAIN_URL + "?task=webview&set=spoof" + secondUrl;

        final ArrayList<String> messageArrayList = new ArrayList<>();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                if (result != null) {
                    WebsitesResultsComplete(delegate, result);
                } else {
                    String status = context.getResources().getString(R.string.network_error);
                    messageArrayList.add(status);
                    delegate.taskCompletionResult(messageArrayList, "error");
                }
            }
        };

        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        Log.d("url", "The url in Apicalls is " + MAIN_URL + "?task=webview&set=spoof");

        return url;
    }

    /**
     * Shared success path for the webview calls: the raw response text goes to delegate with
     * status "success". A null result produces no callback at all, which is why the callers check
     * for null themselves.
     */
    protected void WebsitesResultsComplete(TaskDelegate delegate, Object result) {
        if (result != null) {
            String receivedString = (String) result;
            String status = "success";
            Log.d("LoginActivity", "The string in WebsiteResultComplete is " + receivedString);
            delegate.taskCompletionResult(receivedString, status);
        }
    }

    /**
     * Sends purchase details for server-side verification. The purchase fields are appended as
     * given, followed by the same user info fragment the webview calls use.
     */
    public void verifyTransaction(final TaskDelegate delegate, int mid, String dev, String token, String secureid, String product, String orderInfo, String signature, String packageName, int purchaseState, int purchaseTime, String isSandbox)
    {
        Log.d("purchase", "now in API verifyTrasaction");
        // None of these values are URL-encoded here, so they are sent exactly as the caller passes
        // them.
        String addToUrl = "&dev=" + dev +
                "&token=" + token +
                "&product=" + product +
                "&orderinfo=" + orderInfo +
                "&signature=" + signature +
                "&packagename=" + packageName +
                "&purchasestate=" + purchaseState +
                "&purchasetime=" + purchaseTime +
                "&isSandbox=" + isSandbox;
        // MAIN_PURCHASE_URL already ends in a query string, so every appended part starts with
        // "&".
        String url = MAIN_PURCHASE_URL + addToUrl + getURLInfoPartForWebViews();

        ApiDelegate apiCallDelegate = new ApiDelegate() {
            @Override
            public void callCompletionResult(Object result) {
                try {
                    if (result != null) {
                        ArrayList<String> messageArrayList = new ArrayList<>();
                        // The raw response text becomes both the only message and the status. For
                        // example, a response of "ok" yields the list ["ok"] with status "ok".
                        String status = (String) result;
                        messageArrayList.add(status);
                        delegate.taskCompletionResult(messageArrayList, status);

                    } else {
                        ArrayList<String> messageArrayList = new ArrayList<>();
                        String status = context.getResources().getString(R.string.network_error);
                        messageArrayList.add(status);
                        delegate.taskCompletionResult(messageArrayList, "error");
                    }
                } catch (Exception ex) {
                    // Any exception in this callback, including one thrown by delegate, is
                    // reported with its message as both the list entry and the status. That value
                    // is null when the exception carries no message.
                    ArrayList<String> messageArrayList = new ArrayList<>();
                    messageArrayList.add(ex.getMessage());
                    delegate.taskCompletionResult(messageArrayList, ex.getMessage());
                }


            }
        };
        ApiHelper apiHelper = new ApiHelper(apiCallDelegate);
        apiHelper.execute(url);
        Log.d("url", MAIN_PURCHASE_URL);
        Log.d("purchase", "The url in Apicalls verifyTransaction  " + MAIN_PURCHASE_URL);
    }

    /**
     * Returns the package's versionName, or "0" if the package cannot be found; it is sent as the
     * "version" parameter.
     */
    public String getVersion() {
        String v = "0";
        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Reads the same versionName as getVersion, so "appversion" and "version" in the query always
     * carry equal values.
     */
    public String getVersionName() {
        String version = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

}
