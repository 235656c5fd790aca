/*
 * Replacement for the platform SDK's image download listener.
 */
package net.talveren.asdk.api;

import android.graphics.Bitmap;

import org.apache.http.HeaderIterator;

public interface IconDownloadListener {
    void onSuccess(Bitmap image);

    void onFailure(int responseCode, HeaderIterator headers, String response);
}
