/*
 * Callback that receives the outcome of an ApiHelper request once it finishes.
 */
package de.cymelix.spooftext.API;

public interface ApiDelegate {
    void callCompletionResult(Object result);
}
