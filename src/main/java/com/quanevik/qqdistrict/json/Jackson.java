/*
 * Converts between Jackson-mapped beans and org.json types, creating a new ObjectMapper on every
 * call.
 */
package com.quanevik.qqdistrict.json;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JackSon工具类
 */
public class Jackson {
    /**
     * 解析JSONArray到List列表
     *
     * @param jsonArr (JSONArray 数组)
     * @param c       (类的Class)
     * @return(List列表)
     * @throws Exception
     */
    public static <T> List<T> getList(JSONArray jsonArr, Class<T> c) throws Exception {

        List<T> list = new ArrayList<T>();
        ObjectMapper mapper = new ObjectMapper();
        // Fields in the JSON that the bean does not declare are skipped instead of failing the
        // read.
        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        for (int i = 0; i < jsonArr.length(); i++) {
            // Each element is taken out as its JSON text and mapped on its own, so the list keeps
            // the array's order.
            T bean = mapper.readValue(jsonArr.getString(i), c);
            list.add(bean);
        }
        return list;
    }

    /**
     * 解析对象为JSONObject对象
     *
     * @param obj (对象)
     * @return (JSONObject 实例)
     * @throws Exception
     */
    public static JSONObject getJSONObject(Object obj) throws Exception {
        StringWriter sw = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        // The bean is serialized by Jackson to text and then reparsed by org.json into a
        // JSONObject; a bean that serializes to a non-object value, such as an array, makes the
        // JSONObject constructor throw.
        mapper.writeValue(sw, obj);
        JSONObject jsonObj = new JSONObject(sw.toString());
        return jsonObj;
    }

}
