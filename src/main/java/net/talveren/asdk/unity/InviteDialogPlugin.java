/*
 * Opens the invite dialog for Unity and reports its opening and closing to the calling game
 * object. show parses the JSON argument with Gson into an InviteDialogParam and posts an
 * InviteDialogThread built from it to the UI thread. There, run creates the dialog, sets the body
 * and recipients, and attaches a Handler that turns dialog messages into opened and closed events.
 * The latest dialog is kept in mInviteDialog so that dismiss can close it.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.InviteDialog;
import net.talveren.asdk.core.GLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class InviteDialogPlugin extends UnityDialogMessageSender {

    private static final String TAG = "InviteDialogPlugin";
    /**
     * Recipient ids beyond the first 15 are dropped.
     */
    private static final int MAX_USER_COUNT = 15;
    private static InviteDialogPlugin plugin = new InviteDialogPlugin();

    /**
     * Gson fills these fields by their exact names, so the JSON keys must be body and to_user_id.
     */
    class InviteDialogParam {
        private String body;
        private String[] to_user_id;
    }

    class InviteDialogThread extends Thread {

        private String mGameObjectName = null;
        private String mGuid = null;
        private String mMessage = null;
        private String[] mUserIds = null;

        /**
         * Copies at most MAX_USER_COUNT ids: given 20, only the first 15 are kept. A null param,
         * which Gson returns for empty input, gives an empty message and an array of 15 null ids;
         * run still sends that array because its length is positive.
         */
        public InviteDialogThread(final String gameObjectName, final String guid, final InviteDialogParam param) {
            mGameObjectName = gameObjectName;
            mGuid = guid;
            if (param != null) {
                mMessage = param.body;
                if (param.to_user_id != null) {
                    int count = (param.to_user_id.length <= MAX_USER_COUNT) ? param.to_user_id.length : MAX_USER_COUNT;
                    mUserIds = new String[count];
                    for (int i = 0; i < count; i++) {
                        if (param.to_user_id[i] != null) {
                            mUserIds[i] = param.to_user_id[i];
                        }
                    }
                } else {
                    mUserIds = null;
                }
            } else {
                mMessage = "";
                mUserIds = new String[MAX_USER_COUNT];
            }
        }

        /**
         * Runs on the UI thread because show passes this object to runOnUiThread, which calls run
         * rather than starting a new thread. An empty body or a zero-length id array is left out
         * of the params map.
         */
        public void run() {
            TreeMap<String, Object> map = new TreeMap<String, Object>();
            if (mMessage != null && mMessage.length() > 0) {
                map.put("body", mMessage);
            }
            if (mUserIds != null && mUserIds.length > 0) {
                map.put("to_user_id", mUserIds);
            }
            mInviteDialog = new InviteDialog(UnityPlayer.currentActivity);
            mInviteDialog.setParams(map);
            // Created inside run on the UI thread, so the Handler is bound to that thread's
            // looper.
            Handler handler = new Handler(){
                  public void handleMessage(Message msg){
                    // Message codes other than 1 and 2 are ignored.
                    switch (msg.what){
                    case 1: // opened
                        sendOpenedMessage(mGameObjectName,mGuid,null);
                        break;
                    case 2: // closed
                        if(msg.obj != null)
                        {
                            // A non-null msg.obj is forwarded in its string form.
                            sendClosedMessage(mGameObjectName,mGuid,msg.obj.toString());
                        }
                        else
                        {
                            sendClosedMessage(mGameObjectName,mGuid,null);
                        }
                        break;
                    }
                  }
            };
            mInviteDialog.setHandler(handler);
            mInviteDialog.show();
        }
    }


    /**
     * Reassigned by each run, so after a second show, dismiss reaches only the newest dialog.
     */
    private InviteDialog mInviteDialog = null;
    
    
    private InviteDialogPlugin() {}

    public static InviteDialogPlugin getInstance() {
        return plugin;
    }

    public void show(final String gameObjectName, final String guid, final String json) {
        GLog.v(TAG, "show");
        Gson gson = new Gson();
        try {
            InviteDialogParam param = gson.fromJson(json, InviteDialogParam.class);
            // If Gson throws, the exception is logged, no dialog opens and Unity gets no message.
            UnityPlayer.currentActivity.runOnUiThread(new InviteDialogThread(gameObjectName, guid, param));
        } catch (JsonSyntaxException e) {
            GLog.printStackTrace(TAG, e);
        }

    }
    
    /**
     * Does nothing before the first show; the reference is kept after dismissing.
     */
    public void dismiss() {
        GLog.v(TAG, "dismiss");
        if (mInviteDialog != null) {
            mInviteDialog.dismiss();
        }
    }
}
