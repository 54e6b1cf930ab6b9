// Stand-in for Fabric Answers' content-view event (com.crashlytics.android.answers.ContentViewEvent).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {

    final Map<String, String> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }
}
