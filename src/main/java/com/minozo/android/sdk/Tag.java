package com.minozo.android.sdk;

import org.json.JSONObject;

/**
 * A page tag: the page's path and its key/value pairs, held as the JSON object that the tracker
 * posts.
 */
public class Tag {
    private final JSONObject mJson;

    private Tag(JSONObject json) {
        mJson = json;
    }

    /** The tag's own values; the tracker merges its values under them. */
    JSONObject getJson() {
        return mJson;
    }

    /**
     * Builds a tag from its path and values. The type parameter names the kind of tag built; it
     * lets callers write {@code new Tag.Builder<>(path)} in a chained expression.
     */
    public static class Builder<T extends Tag> {
        private final JSONObject mJson = new JSONObject();

        public Builder(String path) {
            JsonHelper.putString(mJson, "path", path);
        }

        /** A later value for the same key replaces the earlier one. */
        public Builder<T> set(String key, String value) {
            JsonHelper.putString(mJson, key, value);
            return this;
        }

        /** Copies the values, so setting more on this builder leaves the built tag unchanged. */
        public Tag build() {
            return new Tag(JsonHelper.merge(mJson));
        }
    }
}
