/*
 * Two static calls work as a pair: writeObject serialises an object into a private file named by
 * the key, and readObject deserialises the same file back.
 */
package de.cymelix.spooftext.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialised objects in the app's private storage, one file per key. A stored null reads
 * back as null; a key never written throws FileNotFoundException.
 */
public class StorageHelper {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE truncates any earlier file, so each write replaces the whole stored object;
        // an object that is not Serializable makes writeObject throw.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        }
    }

    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        // The result must be cast by the caller; a changed class can fail here with an exception
        // rather than return null.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            return in.readObject();
        }
    }
}
