/*
 * Base for converters from a JSONObject to a typed result, with a settable root string.
 */
package com.quanevik.qqdistrict.json;

import org.json.JSONObject;

public abstract class JSONBuilder<T> {

    protected String root = "";

    public void setRoot(String root) {
        this.root = root;
    }

    public abstract T build(JSONObject jsonObject) throws Exception;
}
