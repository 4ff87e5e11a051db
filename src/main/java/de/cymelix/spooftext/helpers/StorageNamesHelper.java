/*
 * Holds the storage key under which the logged-in user's credentials are saved.
 */
package de.cymelix.spooftext.helpers;

public class StorageNamesHelper {
    public static final String USER_CREDENTIALS = "user_credentials";
}
