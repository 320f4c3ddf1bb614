/*
 * Stand-in for Fabric Answers' event, an analytics service that no registry serves: it keeps the
 * custom attributes it is given and sends nothing.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class AnswersEvent {
    private final Map<String, Object> customAttributes = new HashMap<String, Object>();

    public AnswersEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    public AnswersEvent putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return this;
    }
}
