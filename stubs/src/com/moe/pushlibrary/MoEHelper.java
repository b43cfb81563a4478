// Stand-in for MoEngage's MoEHelper (MoEngage is not served here): records events and user
// attributes on the device; sends nothing.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    private static MoEHelper instance;
    public final List<String> events = new ArrayList<>();
    public final List<Properties> eventProperties = new ArrayList<>();
    public final Map<String, Object> userAttributes = new HashMap<>();

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) instance = new MoEHelper();
        return instance;
    }

    /**
     * MoEngage uploads tracked events; this only appends the name and properties to the public
     * lists.
     */
    public void trackEvent(String name, Properties properties) {
        events.add(name);
        eventProperties.add(properties);
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public void setUserAttribute(String name, int value) {
        userAttributes.put(name, value);
    }
}
