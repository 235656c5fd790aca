/*
 * Replacement for the platform SDK's response callback of a request.
 */
package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

public interface OnResponseCallback<T> {
    void onSuccess(int responseCode, HeaderIterator headers, T response);

    void onFailure(int responseCode, HeaderIterator headers, String response);
}
