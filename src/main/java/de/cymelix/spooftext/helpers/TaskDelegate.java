/*
 * Callback that receives a task's result object together with a status string.
 */
package de.cymelix.spooftext.helpers;

public interface TaskDelegate {
    void taskCompletionResult(Object result, String statusResult);
}
