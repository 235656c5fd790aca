/*
 * Bridges calls from Unity scripts to the platform SDK and reports the results back as Unity
 * messages. One shared instance is reached through getInstance. Both initialize overloads post
 * their work to the UI thread of UnityPlayer.currentActivity. The no-argument overload reads
 * settings from an XML resource, decrypts the consumer key and secret, and falls back to
 * resource-based initialization when a step fails. signRequest turns a JSON object into form
 * parameters and sends an OAuth request; the response code, headers and body come back as one JSON
 * string through the senders inherited from UnityMessageSender, while badge updates arrive in
 * onBadgeCountUpdated.
 */
package net.talveren.asdk.unity;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Request;
import net.talveren.asdk.core.ApplicationInfo;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.OnResponseCallback;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GreePlatformPlugin extends UnityMessageSender implements GreePlatform.BadgeListener {

    private static String TAG = "GreePlatformPlugin";

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static GreePlatformPlugin plugin = new GreePlatformPlugin();
    private GreePlatformPlugin() {}
    
    public static GreePlatformPlugin getInstance() {
        return plugin;
    }
    
    
    /**
     * Initializes with credentials supplied by the caller. The top-level entries of paramJson are
     * copied into a sorted options map; a parse error stops the copy, keeps the entries copied so
     * far and still goes on to initialize. If decryption throws, the exception is only printed and
     * no initialization call is made.
     */
    public void initialize(final String appId, final String encryptedKey, final String encryptedSecret, final String paramJson, final boolean debug) {
        // The work is posted to the UI thread, so this method returns before initialization runs.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                // param to map
                TreeMap<String,Object> options = new TreeMap<String,Object>();
                try {
                    JSONObject jo = new JSONObject(paramJson);
                    Iterator<String> it = jo.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Values keep their JSON types, such as an Integer or a nested JSONObject,
                        // rather than being turned into strings.
                        options.put(key, jo.get(key));
                    }
                } catch (JSONException e) {
                    GLog.printStackTrace(TAG, e);
                }
                try {
                    // decrypt the cipher
                    String key = GreeConsumerProtect.decrypt(encryptedKey, "YOUR_KEY");
                    String secret = GreeConsumerProtect.decrypt(encryptedSecret, "YOUR_KEY");
                    // The decrypted key and secret are passed together with the options parsed
                    // above and the caller's debug flag.
                    GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(UnityPlayer.currentActivity, appId, key, secret, options, debug);
                } catch (GeneralSecurityException e) {
                    // This exception is encountered when cipher is not correctly processed.
                    e.printStackTrace();
                } catch (IOException e) {
                    // This exception is encountered when cipher is not correctly processed.
                    e.printStackTrace();
                }
            }
        });
    }
    

    /**
     * Initializes from the gree_platform_configuration XML resource. Decrypted credentials are
     * used only when the resource parses and holds both unityConsumerKey and unityConsumerSecret.
     * Each of the other handled outcomes logs an error and initializes with the resource id alone.
     * Debug is fixed to true on the decrypted path.
     */
    public void initialize() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                boolean debug = true;
                // creds from XML
                int resId = RR.xml("gree_platform_configuration");
                TreeMap<String,Object> options = new TreeMap<String,Object>();
                // The XML entries fill the options map, which is later handed to the platform
                // together with the decrypted credentials.
                if(loadPlatformConfiguration(resId, options)) {
                    // creds from Unity
                    if(options.containsKey("unityConsumerKey") && options.containsKey("unityConsumerSecret")) {
                        String unityConsumerKey = (String)options.get("unityConsumerKey");
                        String unityConsumerSecret = (String)options.get("unityConsumerSecret");
                        try {
                            // applicationId comes from the same XML map; if the resource has no
                            // such element, appId is null.
                            String appId = (String)options.get("applicationId");
                            String key = GreeConsumerProtect.decrypt(unityConsumerKey, "YOUR_KEY");
                            String secret = GreeConsumerProtect.decrypt(unityConsumerSecret, "YOUR_KEY");
                            GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(UnityPlayer.currentActivity, appId, key, secret, options, debug);
                        } catch (GeneralSecurityException e) {
                            // This exception is encountered when cipher is not correctly processed.
                            e.printStackTrace();
                            GLog.e(TAG, "gree_platform_configuration can not be loaded.");
                            // Fallback: the resource id is passed to initialize with null as the
                            // third argument.
                            GreePlatform.initialize(UnityPlayer.currentActivity, resId, null);
                        } catch (IOException e) {
                            // This exception is encountered when cipher is not correctly processed.
                            e.printStackTrace();
                            GLog.e(TAG, "gree_platform_configuration can not be loaded.");
                            GreePlatform.initialize(UnityPlayer.currentActivity, resId, null);
                        }
                    } else {
                        GLog.e(TAG, "consumer key and seret from Unity GUI not found.");
                        GreePlatform.initialize(UnityPlayer.currentActivity, resId, null);
                    }
                } else {
                    GLog.e(TAG, "gree_platform_configuration can not be loaded.");
                    GreePlatform.initialize(UnityPlayer.currentActivity, resId, null);
                }
            }
        });
    }

    /**
     * Flattens the XML resource into options. Each text node is stored under the name of the most
     * recently opened element, so nesting is ignored and a later element with the same name
     * overwrites an earlier one; for example <applicationId>123</applicationId> yields
     * applicationId -> "123". Returns true only if the whole document was walked without an
     * exception.
     */
    private boolean loadPlatformConfiguration(int resId, TreeMap<String,Object> options) {
        Activity activity = UnityPlayer.currentActivity;
        XmlResourceParser xml = activity.getResources().getXml(resId);
        boolean ok = false;
        if(xml != null) {
            try {
                String k = null;
                // Each step calls next() and then re-reads the event type, stopping at
                // END_DOCUMENT.
                for(int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; xml.next(), eventType = xml.getEventType()){
                    if(eventType == XmlPullParser.START_TAG) {
                        k = xml.getName();
                    }
                    else if(eventType == XmlPullParser.TEXT){
                        options.put(k, xml.getText());
                    }
                }
                ok = true;
            } catch (Exception e) {
                // parse failure is reported through the return value
            }
            // Closed on both outcomes, because the exception is caught inside the try above.
            xml.close();
        }
        return ok;
    }
    
    /**
     * Converts the local user to a map with UserPlugin.toHashMap and serializes that map with
     * Gson, so Unity receives a JSON string.
     */
    public String getLocalUser(){
        GLog.v(TAG, "getLocalUser");
        GreeUser user = GreePlatform.getLocalUser();
        HashMap<String,Object> map = UserPlugin.toHashMap(user);
        Gson gson = new Gson();
        return gson.toJson(map);
    }
    
    public String getApplicationId() {
        return ApplicationInfo.getId();
    }
    
    
    public String getAppVersion() {
        return GreePlatform.getAppVersion();
    }
    
    
    public String getSdkVersion() {
        return GreePlatform.getSdkVersion();
    }
    
    
    public String getSdkBuild() {
        return GreePlatform.getSdkBuild();
    }
    
    /**
     * Returns what getBadgeValues reports at call time; to refresh it, call updateBadgeValue.
     */
    public int getBadgeValue() {
        GLog.v(TAG, "getBadgeValue");
        return GreePlatform.getBadgeValues();
    }
    
    public void updateBadgeValue() {
        // This instance is the listener, so the new count arrives in onBadgeCountUpdated.
        GreePlatform.updateBadgeValues(this);
    }
    
    /**
     * Signs and sends an OAuth request. The result goes asynchronously to gameObjectName, tagged
     * with guid. Every parameter value is read as a string and sent form-encoded in UTF-8. If
     * paramJson cannot be parsed, nothing is sent and Unity gets no failure message.
     */
    public void signRequest(final String gameObjectName, final String guid, String url, String method, String paramJson) {
        GLog.v(TAG, "signRequest");
        try {
            JSONObject obj = new JSONObject(paramJson);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            Iterator<String> it = obj.keys();
            while(it.hasNext()) {
                String key = it.next();
                list.add(new BasicNameValuePair(key, obj.getString(key)));
            }
            // The parameters are added in the order that obj.keys() yields them.
            HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
            Map<String, String> headers = null;
            boolean sync = false;
            Request request = new Request();
            request.oauth(url, method, entity, headers, sync, new OnResponseCallback<String>() {
                @Override
                public void onSuccess(int responseCode, HeaderIterator headers, String response) {
                    // Success and failure carry the same JSON shape; only the sender differs.
                    sendSuccessMessage(gameObjectName, guid, createResponseJSON(responseCode, headers, response));
                }
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, createResponseJSON(responseCode, headers, response));
                }
            });
        } catch (JSONException e) {
            GLog.printStackTrace(TAG, e);
        } catch (UnsupportedEncodingException e) {
            GLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Packs a response into an object with the keys responseCode, response and headers. Headers
     * become a flat object keyed by name, so a header sent twice keeps only its last value. If
     * copying headers throws, the headers already added are kept and the result is still returned.
     */
    private String createResponseJSON(int responseCode, HeaderIterator headers, String response) {
        JSONObject headerJSON = new JSONObject();
        try{
            if (headers != null){
                while(headers.hasNext()) {
                    Header header = headers.nextHeader();
                    headerJSON.put(header.getName(), header.getValue());
                }
            }
        } catch (JSONException e) {
            GLog.printStackTrace(TAG, e);
        }
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("responseCode", responseCode);
        map.put("response", response);
        map.put("headers", headerJSON);
        JSONObject jo = new JSONObject(map);
        return jo.toString();
    }


    @Override
    public void onBadgeCountUpdated(int newCount) {
        GLog.v(TAG, "badge count updated: " + newCount);
        // The target object name is fixed as GreeReceiver, unlike the request methods, which take
        // gameObjectName from the caller; the count is sent as a decimal string.
        UnityPlayer.UnitySendMessage("GreeReceiver", "OnBadgeCountUpdated", Integer.toString(newCount));
    }
}
