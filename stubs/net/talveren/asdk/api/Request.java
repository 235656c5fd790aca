/*
 * Replacement for the platform SDK's request. It signs with OAuth 1.0 HMAC-SHA1 (signpost), with
 * the consumer key and secret that GreePlatform keeps and the sign-in's token and secret, and
 * really sends the request with HttpURLConnection: form fields go in the body, or in the query
 * for GET and DELETE.
 */
package net.talveren.asdk.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.request.OnResponseCallback;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicListHeaderIterator;

public class Request {

    public void oauth(final String url, final String method, HttpEntity entity, final Map<String, String> headers,
                      boolean sync, final OnResponseCallback<String> callback) {
        final ByteArrayOutputStream form = new ByteArrayOutputStream();
        try {
            if (entity != null) {
                entity.writeTo(form);
            }
        } catch (IOException e) {
            callback.onFailure(0, null, e.toString());
            return;
        }
        Runnable send = new Runnable() {
            public void run() {
                send(url, method.toUpperCase(), new String(form.toByteArray()), headers, callback);
            }
        };
        if (sync) {
            send.run();
        } else {
            new Thread(send).start();
        }
    }

    private static void send(String url, String method, String form, Map<String, String> headers,
                             OnResponseCallback<String> callback) {
        try {
            boolean inQuery = method.equals("GET") || method.equals("DELETE");
            if (inQuery && form.length() > 0) {
                url = OAuth.addQueryString(url, form);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OAuthConsumer consumer = new DefaultOAuthConsumer(GreePlatform.consumerKey, GreePlatform.consumerSecret);
            consumer.setTokenWithSecret(Authorizer.getOAuthAccessToken(), Authorizer.getOAuthAccessTokenSecret());
            if (!inQuery) {
                // The connection hides its body from the signer, so the form fields are handed on.
                consumer.setAdditionalParameters(OAuth.decodeForm(form));
            }
            consumer.sign(conn);
            if (!inQuery) {
                conn.setRequestProperty("Content-Type", OAuth.FORM_ENCODED);
                conn.setDoOutput(true);
                conn.getOutputStream().write(form.getBytes());
            }
            int code = conn.getResponseCode();
            List<Header> received = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        received.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            BasicListHeaderIterator it = new BasicListHeaderIterator(received, null);
            if (code / 100 == 2) {
                callback.onSuccess(code, it, body.toString());
            } else {
                callback.onFailure(code, it, body.toString());
            }
        } catch (IOException e) {
            callback.onFailure(0, null, e.toString());
        } catch (OAuthException e) {
            callback.onFailure(0, null, e.toString());
        }
    }
}
