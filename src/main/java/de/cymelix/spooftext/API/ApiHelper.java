/*
 * Runs one HTTP read per execute call: doInBackground reads the whole response into memory off the
 * main thread, and onPostExecute delivers the text through the delegate given to the constructor.
 */
package de.cymelix.spooftext.API;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * GETs the first URL off the main thread and hands the body, or null when nothing answered, to
 * the delegate on the main thread.
 */
public class ApiHelper extends AsyncTask<String, Void, String> {

    ApiDelegate delegate;

    public ApiHelper(ApiDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is read and any further arguments are ignored; calling with no URL throws
        // ArrayIndexOutOfBoundsException, which the catch below does not handle.
        try (InputStream in = new URL(urls[0]).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, including a refused connection, ends in null, so the delegate must
            // accept null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.callCompletionResult(result);
    }
}
