package com.quamedex.recorder.jwtutils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the claims of a JWT ("header.payload.signature"). The signature is not checked: the token
 * comes from our own sign-in and is only read for the user id.
 */
public class JWT {
    private final JSONObject payload;

    /**
     * Throws IllegalArgumentException when the token is not three dot-separated parts with a JSON
     * payload.
     */
    public JWT(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("The token was expected to have 3 parts, but got " + parts.length);
        }
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            payload = new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            throw new IllegalArgumentException("The token's payload is not valid: " + e.getMessage());
        }
    }

    /**
     * The "sub" claim (the user id), or null when the token has none.
     */
    public String getSubject() {
        return payload.optString("sub", null);
    }
}
