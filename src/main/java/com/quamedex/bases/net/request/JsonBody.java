package com.quamedex.bases.net.request;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request body of the given values as one JSON object.
 */
public class JsonBody {

    private final String mJson;

    public JsonBody(Map<String, Object> values) {
        this(new JSONObject(values));
    }

    JsonBody(JSONObject jsonObject) {
        mJson = jsonObject.toString();
    }

    String json() {
        return mJson;
    }
}
