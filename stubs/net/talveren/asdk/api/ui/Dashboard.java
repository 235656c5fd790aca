/*
 * Plain stand-in for the platform's dashboard screen, which is not rebuilt: launching it starts
 * an Activity intent that carries the type and the params as extras.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

public class Dashboard {
    public static final String ACTION = "net.talveren.asdk.action.DASHBOARD";

    public static void launch(Context context, int type, TreeMap<String, Object> params) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("type", type);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue().toString());
        }
        context.startActivity(intent);
    }
}
