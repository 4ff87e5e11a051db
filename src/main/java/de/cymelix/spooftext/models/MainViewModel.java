/*
 * Wraps an ApiCalls client for screens. Each loader shows the pbProgessMain progress bar, starts
 * an ApiCalls request with a TaskDelegate callback, and returns the string that ApiCalls hands
 * back. In the callback, a status containing "error" sends the result to ManipulateErrors, which
 * shows it in a toast. Otherwise the result goes into HTML or, for login and register, is written
 * as the user credentials before BaseActivity starts. Every callback hides the progress bar
 * afterwards, even after a caught exception.
 */
package de.cymelix.spooftext.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.cymelix.spooftext.API.ApiCalls;
import de.cymelix.spooftext.R;
import de.cymelix.spooftext.activities.BaseActivity;
import de.cymelix.spooftext.helpers.StorageHelper;
import de.cymelix.spooftext.helpers.StorageNamesHelper;
import de.cymelix.spooftext.helpers.TaskDelegate;

import java.util.ArrayList;

public class MainViewModel {

    /**
     * Body from the last successful Get callback; each success overwrites it, and an error leaves
     * it unchanged.
     */
    public String HTML;
    Context context;
    ApiCalls api;

    /**
     * One ApiCalls instance bound to this context. Toasts, credential writes and activity starts
     * also use this context, not the activity passed to each call.
     */
    public MainViewModel(Context _context){
        context = _context;
        api = new ApiCalls(context);
    }

    public String getUID(){
        return api.getUID();
    }

    /**
     * Passes the purchase data to ApiCalls.verifyTransaction, moving only the delegate to the
     * front. It shows no progress bar, and the caller's delegate handles the result.
     */
    public  void VerifyTransaction(int mid,String dev,String token,String secureid,String product,String orderInfo,String signature,String packageName,int purchaseState,int purchaseTime, TaskDelegate taskDelegate,String isSanbox) {
        Log.d("purchase","now in VerifyTransaction ");
        api.verifyTransaction(taskDelegate,mid,dev,token,secureid,product,orderInfo,signature,packageName,purchaseState,purchaseTime,isSanbox);
    }

    /**
     * The result must be an ArrayList of strings. Any other type throws ClassCastException here
     * and a null result throws on isEmpty. Every caller runs this inside its try block, so both
     * failures are caught there.
     */
    public  void ManipulateErrors(Object result){
        Log.d("register","I'm in manipulate errors");
        ArrayList<String> errors = (ArrayList<String>) result;
        // An empty list shows no toast.
        if(!errors.isEmpty()){
            String longErrorString = "";
            for(int i=0;i<errors.size();i++){
                // Messages are joined with a blank line between them and none after the last, so
                // ["A","B"] becomes A, a blank line, then B.
                if(i == errors.size()-1){
                    longErrorString += errors.get(i);
                }else {
                    longErrorString += errors.get(i) + "\n\n";
                }
            }
            Log.d("login","making a toast");
            Toast toast = Toast.makeText(context,longErrorString,Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public String GetTerms(final Activity activity){
        // The activity's layout must contain pbProgessMain; otherwise findViewById returns null
        // and the next line throws.
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        // The returned url comes straight from ApiCalls.getTerms, separately from the response the
        // delegate receives.
        String url = api.getTerms(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                Log.d("progress","in taskcompletionresult "+ String.valueOf(progress.getVisibility()));
                try{
                    // Any status that contains "error" anywhere counts as a failure. A null status
                    // throws inside the try, skipping both branches, but the bar is still hidden
                    // below.
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                // This runs after the try, so the bar is hidden whether the request succeeded,
                // failed or threw.
                progress.setVisibility(View.GONE);
            }
        });
            Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Same flow as GetTerms, but through ApiCalls.getSpoof.
     */
    public String GetSpoof(final Activity activity){
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        String url = api.getSpoof(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                Log.d("progress","in taskcompletionresult "+ String.valueOf(progress.getVisibility()));
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Same flow as GetTerms, through ApiCalls.getAccount, but without logging inside the callback.
     */
    public String GetAccount(final Activity activity){
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        String url = api.getAccount(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Same flow as GetTerms, through ApiCalls.getFAQ, with extra logging of the bar's visibility.
     */
    public String GetFAQ(final Activity activity){
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        Log.d("progress","STRAT just made the progresbar "+ String.valueOf(progress.getVisibility()));
        String url = api.getFAQ(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                Log.d("progress","in taskcompletionresult "+ String.valueOf(progress.getVisibility()));
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Same flow as GetFAQ, through ApiCalls.getPaypal.
     */
    public String GetPaypal(final Activity activity){
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        Log.d("progress","STRAT just made the progresbar "+ String.valueOf(progress.getVisibility()));
        String url = api.getPaypal(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                Log.d("progress","in taskcompletionresult "+ String.valueOf(progress.getVisibility()));
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Same flow as GetFAQ, through ApiCalls.getFree.
     */
    public String GetFree(final Activity activity){
        final ProgressBar progress = activity.findViewById(R.id.pbProgessMain);
        progress.setVisibility(View.VISIBLE);
        Log.d("progress","STRAT just made the progresbar "+ String.valueOf(progress.getVisibility()));
        String url = api.getFree(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {

                Log.d("progress","in taskcompletionresult "+ String.valueOf(progress.getVisibility()));
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        HTML = result.toString();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                progress.setVisibility(View.GONE);
            }
        });
        Log.d("url","The url in MainViewModel is "+url);
        return url;
    }

    /**
     * Passes the form values to ApiCalls.register unchanged. This method does not compare pass
     * with passw or check terms itself.
     */
    public  void Register(String name, String email, String pass,String passw,final Activity activity,Boolean terms) {
        activity.findViewById(R.id.pbProgessMain).setVisibility(View.VISIBLE);
        Log.d("register","Created the progress bar");
        api.register(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result,String statusResult) {
                try{
                    Log.d("register","sttausresult"+statusResult.toString());
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        // The response is stored as the user credentials before the next activity
                        // starts.
                        StorageHelper.writeObject(context, StorageNamesHelper.USER_CREDENTIALS, result);
                        Log.d("username",result.toString());
                        Log.d("register","Everything ok in mainviewmodel");
                        Intent myIntent = new Intent(activity, BaseActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
                        // stored context, which need not be an Activity.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                        // Finishing the form activity removes it from the back stack, so pressing
                        // back does not return to it.
                        activity.finish();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                // The bar is looked up again rather than kept in a variable. This also runs after
                // finish(), on the finishing activity's view.
                activity.findViewById(R.id.pbProgessMain).setVisibility(View.GONE);
            }
        },name,email,pass,passw,terms);
    }

    /**
     * Same flow as Register, but through ApiCalls.login with only email and password.
     */
    public  void Login(String email, String pass, final Activity activity) {
        activity.findViewById(R.id.pbProgessMain).setVisibility(View.VISIBLE);
        api.login(new TaskDelegate() {
            @Override
            public void taskCompletionResult(Object result, String statusResult) {
                try{
                    if(statusResult.contains("error"))
                    {
                        ManipulateErrors(result);
                    }else {
                        Log.d("username",result.toString());
                        Log.d("LoginActivity","now writing the user credentials "+result);
                        StorageHelper.writeObject(context, StorageNamesHelper.USER_CREDENTIALS,result);
                        Log.d("login","Trying to start an intent");
                        Intent myIntent = new Intent(activity, BaseActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                        activity.finish();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                activity.findViewById(R.id.pbProgessMain).setVisibility(View.GONE);
            }
        },email,pass);
    }


}
