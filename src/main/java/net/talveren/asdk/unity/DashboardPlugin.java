/*
 * Opens the dashboard UI from Unity. launch parses an optional JSON string into DashboardParam
 * with Gson, keeps only the fields that are set and not empty, and passes them with the type to
 * Dashboard.launch on the current Unity activity.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.Dashboard;
import net.talveren.asdk.core.GLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DashboardPlugin {
    private static final String TAG = "DashboardPlugin";

    private static DashboardPlugin plugin = new DashboardPlugin();

    /**
     * Gson fills these fields by name, so the JSON keys must be app_id, user_id, leaderboard_id
     * and extra_url; any other keys are ignored.
     */
    class DashboardParam {
        public String app_id = null;
        public String user_id = null;
        public String leaderboard_id = null;
        public String extra_url = null;

        public DashboardParam() {
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("appId = " + app_id + "\n");
            b.append("userId = " + user_id + "\n");
            b.append("leaderboardId = " + leaderboard_id + "\n");
            b.append("extraUrl = " + extra_url + "\n");
            return new String(b);
        }

        /**
         * Leaves out null and empty values so that only set parameters reach Dashboard.launch. The
         * TreeMap keeps the keys in sorted order.
         */
        public TreeMap<String, Object> getTreeMap() {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            if (app_id != null && app_id.length() > 0) {
                params.put("app_id", app_id);
            }
            if (user_id != null && user_id.length() > 0) {
                params.put("user_id", user_id);
            }
            if (leaderboard_id != null && leaderboard_id.length() > 0) {
                params.put("leaderboard_id", leaderboard_id);
            }
            if (extra_url != null && extra_url.length() > 0) {
                params.put("extra_url", extra_url);
            }
            return params;
        }
    }

    private DashboardPlugin() {
    }

    public static DashboardPlugin getInstance() {
        return plugin;
    }

    public void launch(int type, String jsonString) {
        GLog.v(TAG, "launch");
        try {
            DashboardParam param = new DashboardParam();
            // A null or empty string skips Gson and launches with an empty parameter map.
            if (jsonString != null && jsonString.length() > 0) {
                Gson gson = new Gson();
                param = gson.fromJson(jsonString, DashboardParam.class);
                GLog.v(TAG, param.toString());
            }

            Dashboard.launch(UnityPlayer.currentActivity, type, param.getTreeMap());
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged, and the dashboard is not launched.
            GLog.printStackTrace(TAG, e);
        }
    }

}
