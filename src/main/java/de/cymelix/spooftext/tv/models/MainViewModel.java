/*
 * Sits between the TV screens and ApiCalls. Each page getter shows the activity's progress bar,
 * hands ApiCalls a TaskDelegate, and returns the URL that ApiCalls gives back at once. When the
 * delegate later fires, it either stores the result in HTML or toasts the errors, and then hides
 * the bar. Login and Register follow the same shape. On success they save the result as user
 * credentials, start BaseActivity and finish the calling activity. All error results go through
 * ManipulateErrors.
 */
package de.cymelix.spooftext.tv.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.cymelix.spooftext.API.ApiCalls;
import de.cymelix.spooftext.R;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.helpers.TaskDelegate;
import de.cymelix.spooftext.tv.BaseActivity;

import java.util.ArrayList;

public class MainViewModel {

    /**
     * This one context is used to build ApiCalls, show toasts, write credentials and start
     * activities.
     */
    Context context;

    ApiCalls api;

    /**
     * Holds the last successful result of whichever Get* callback ran most recently; each one
     * overwrites it. It is set asynchronously, so reading it right after a getter returns may see
     * an older value.
     */
    public String HTML;


    public MainViewModel(Context _context)
    {
        context = _context;
        api = new ApiCalls(context);
    }
    /**
     * Forwards every argument to ApiCalls unchanged, with the delegate moved to the front and
     * isSanbox moved to the end.
     */
    public void VerifyTransaction(
            int mid,
            String dev,
            String token,
            String secureid,
            String product,
            String orderInfo,
            String signature,
            String packageName,
            int purchaseState,
            int purchaseTime,
            TaskDelegate taskDelegate, String isSanbox){
        Log.d("purchase", "now in VerifyTransaction ");
        api.verifyTransaction(taskDelegate, mid, dev, token, secureid, product, orderInfo, signature, packageName, purchaseState, purchaseTime, isSanbox);

    }

    /**
     * Expects result to be an ArrayList<String>. Any other type throws a ClassCastException here,
     * which the callers' catch blocks print. An empty list shows nothing.
     */
    public void ManipulateErrors(Object result)
    {
        Log.d("register", "I'm in manipulate errors");
        ArrayList<String> errors = (ArrayList<String>) result;
        if(!errors.isEmpty())
        {
            String longErrorString = "";
            // Joins the messages with a blank line between each pair but none after the last, e.g.
            // ["a","b","c"] becomes "a\n\nb\n\nc".
            for (int i=0; i<errors.size(); i++){
                if(i == errors.size()-1){
                    longErrorString = longErrorString + errors.get(i);
                }
                else{
                    longErrorString = longErrorString + errors.get(i) + "\n\n";
                }
            }
            Log.d("login", "making a toast");
            Toast toast = Toast.makeText(context, longErrorString,Toast.LENGTH_LONG);
            toast.show();
        }
    }


    /**
     * The returned URL comes straight from api.getTerms and does not depend on the delegate; the
     * delegate only fills HTML or reports errors later.
     */
    public String GetTerms(Activity activity)
    {
        // The activity must contain a view with id pbProgessMain, or setVisibility throws a
        // NullPointerException.
        ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);

        String url = api.getTerms(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    // This is a substring test, so any status that contains "error" is treated as
                    // a failure and its result as a list of messages.
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        HTML = result.toString();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // Placed after the try/catch so the bar is hidden even when handling the result
                // throws.
                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url", "The url in MainViewModel is " + url);
        return url;
    }

    /**
     * Same flow as GetTerms, using api.getSpoof.
     */
    public String GetSpoof(Activity activity)
    {
        ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);

        String url = api.getSpoof(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        HTML = result.toString();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url", "The url in MainViewModel is " + url);
        return url;
    }

    /**
     * Same flow as GetTerms, using api.getAccount.
     */
    public String GetAccount(Activity activity)
    {
        ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);

        String url = api.getAccount(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        HTML = result.toString();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url", "The url in MainViewModel is " + url);
        return url;
    }

    /**
     * Same flow as GetTerms, using api.getFAQ.
     */
    public String GetFAQ(Activity activity)
    {
        ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);

        String url = api.getFAQ(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        HTML = result.toString();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url", "The url in MainViewModel is " + url);
        return url;
    }

    /**
     * Same flow as GetTerms, using api.getFree; FreeFragment loads the URL it returns.
     */
    public String GetFree(Activity activity)
    {
        ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);

        String url = api.getFree(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        HTML = result.toString();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url", "The url in MainViewModel is " + url);
        return url;
    }

    /**
     * Only the server's answer decides success: an error status gets toasts, and anything else is
     * stored as credentials before BaseActivity opens.
     */
    public void Register(String name, String email, String pass, String passw, final Activity activity, Boolean terms){
        activity.findViewById(R.id.pbProgessMain).setVisibility(View.VISIBLE);
        Log.d("register", "Created the progress bar");
        api.register(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    Log.d("register", "sttausresult" + statusResult.toString());
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        // Credentials are written before BaseActivity starts, so they are already
                        // stored when it opens.
                        StorageHelper.writeObject(context, StorageNamesHelper.USER_CREDENTIALS, result);
                        Log.d("username", "user credentials received");
                        Log.d("register", "Everything ok in mainviewmodel");
                        Intent myIntent = new Intent(activity, BaseActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                        // Finishing removes the registration screen from the back stack once
                        // BaseActivity is launched.
                        activity.finish();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // Still runs after finish(), because the activity's views stay reachable until it
                // is actually destroyed.
                activity.findViewById(R.id.pbProgessMain).setVisibility(View.GONE);
            }
        }, name, email, pass, passw, terms);
    }

    /**
     * Mirrors Register: on success the result is stored as user credentials, BaseActivity starts
     * in a new task and the calling activity finishes; on an error status the messages are
     * toasted.
     */
    public void Login(String email, String pass, final Activity activity){

        activity.findViewById(R.id.pbProgessMain).setVisibility(View.VISIBLE);
        api.login(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }
                    else
                    {
                        Log.d("username", "user credentials received");
                        Log.d("LoginActivity", "now writing the user credentials");
                        StorageHelper.writeObject(context, StorageNamesHelper.USER_CREDENTIALS, result);

                        Log.d("login", "Trying to start an intent");
                        Intent myIntent = new Intent(activity, BaseActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                        activity.finish();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                activity.findViewById(R.id.pbProgessMain).setVisibility(View.GONE);
            }
        }, email, pass);
    }
}
