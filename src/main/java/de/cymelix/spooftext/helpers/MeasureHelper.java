/*
 * Converts density-independent pixels to device pixels by scaling with the display density.
 */
package de.cymelix.spooftext.helpers;

import android.content.Context;

public class MeasureHelper {
    public static int convertDpToPixels(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 1.5 gives 4.5, which is returned as 4.
        return (int)(dp * density);
    }
}
