/*
 * Turns response text into typed objects: parseExtJson reads the envelope, and parseArray and
 * parseObject map payload JSON onto classes through Jackson.
 */
package com.quanevik.qqdistrict.json;

import com.quanevik.qqdistrict.json.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJson {

    public static ExtJsonForm parseExtJson(String jsonString) throws Exception {
        ExtJsonFormBuilder builder = new ExtJsonFormBuilder();
        return builder.build(new JSONObject(jsonString));
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) throws Exception {

        JSONArray jsonArray = new JSONArray(json);
        List<T> objects = new ArrayList<T>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element's text is parsed on its own, so every item stores only its own JSON,
            // not the whole array.
            objects.add(ParseJson.parseObject(jsonArray.getString(i), clazz));
        }

        return objects;
    }


    /**
     * The target class must be a JsonModel subtype, because every result is cast to JsonModel to
     * keep the raw JSON it was read from; fields the class does not declare are ignored.
     */
    public static <T> T parseObject(String dataJson, Class<T> clazz) throws Exception {

        ObjectMapper mapper = new ObjectMapper();
        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T object = mapper.readValue(dataJson, clazz);
        ((JsonModel) object).setJsonData(dataJson);

        return object;
    }
}
