/*
 * Maps a response envelope onto an ExtJsonForm, copying obj and msg as strings and code as an int;
 * keys that are absent or JSON null leave the matching field at its default.
 */
package com.quanevik.qqdistrict.json;

import org.json.JSONObject;

public class ExtJsonFormBuilder extends JSONBuilder<ExtJsonForm> {

    @Override
    public ExtJsonForm build(JSONObject jsonObject) throws Exception {

        ExtJsonForm extJsonForm = new ExtJsonForm();

        if (jsonObject.has("obj") && !jsonObject.isNull("obj")) {
            extJsonForm.setObj(jsonObject.getString("obj"));
        }

        if (jsonObject.has("msg") && !jsonObject.isNull("msg")) {
            extJsonForm.setMsg(jsonObject.getString("msg"));
        }

        if (jsonObject.has("code") && !jsonObject.isNull("code")) {
            extJsonForm.setCode(jsonObject.getInt("code"));
        }
        return extJsonForm;
    }
}
