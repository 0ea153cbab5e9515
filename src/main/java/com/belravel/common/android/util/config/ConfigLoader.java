package com.belravel.common.android.util.config;

import android.content.Context;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the app's named XML configs, kept as raw resources (res/raw/&lt;name&gt;.xml).
 */
public class ConfigLoader {

    private static Context context;
    private static final HashMap<String, Node> configs = new HashMap<String, Node>();

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** The root node of the config with this name, or null when the app has no such config. */
    public static synchronized Node retrieveConfig(String name) {
        if (!configs.containsKey(name)) {
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            Node node = null;
            if (id != 0) {
                try (InputStream in = context.getResources().openRawResource(id)) {
                    node = NodeFactory.nodeFromBytes(in.readAllBytes());
                } catch (Exception e) {
                    DLog.e("Error reading config " + name, e);
                }
            }
            configs.put(name, node);
        }
        return configs.get(name);
    }
}
