package net.talveren.asdk.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Looks resources up by name in the current Unity activity's package.
 */
public class RR {
    public static int xml(String name) {
        Activity activity = UnityPlayer.currentActivity;
        return activity.getResources().getIdentifier(name, "xml", activity.getPackageName());
    }
}
