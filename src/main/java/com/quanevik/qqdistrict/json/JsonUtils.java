/*
 * Builds fixed JSON response strings in the code/obj/msg envelope that ParseJson.parseExtJson
 * reads, each with code 0. Every method returns the same text on each call. The payload is a
 * nested object, an array, an empty string or a string holding serialized JSON, depending on the
 * method.
 */
package com.quanevik.qqdistrict.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * obj is a nested object carrying versionName, versionCode, versionInfo and url, and msg holds
     * a notice text.
     */
    public static String checkVersion() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        JSONObject dataObject = new JSONObject();
        dataObject.put("versionName", "1.1");
        dataObject.put("versionCode", 2);
        dataObject.put("versionInfo", "测试信息：休息休息想想想 想想想想想想信息");
        dataObject.put("url", "http://filelx.liqucn.com/upload/2011/gouwu/aimeituan-262-liqushichang1-signed-aligned-1.ptada");
        jsonObject.put("obj", dataObject);
        jsonObject.put("msg", "有新版本啦！！");
        return jsonObject.toString();
    }


    /**
     * obj holds the city name and a districts array with one {name} object per entry of the
     * district list, 15 in all, kept in list order.
     */
    public static String getDistrict(String cityCode) throws Exception {
        String cityName = "杭州";

        String[] district = new String[]{"全城", "西湖区", "拱墅区", "萧山区", "江干区", "滨江区", "余杭区",
                "上城区", "临安市", "富阳市", "下城区", "桐庐县", "近郊", "建德市", "淳安县"};

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < district.length; i++) {
            JSONObject dataObject = new JSONObject();
            dataObject.put("name", district[i]);
            jsonArray.put(dataObject);
        }
        JSONObject cityObj = new JSONObject();
        cityObj.put("name", cityName);
        cityObj.put("districts", jsonArray);
        jsonObject.put("obj", cityObj);
        jsonObject.put("msg", "");
        return jsonObject.toString();
    }

    /**
     * Builds six feedback entries whose type follows i % 2, giving 0, 1, 0, 1, 0, 1.
     */
    public static String getFeedback() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 6; i++) {
            JSONObject dataObject = new JSONObject();
            dataObject.put("type", (i % 2));
            dataObject.put("messages", "返回数据信息");
            jsonArray.put(dataObject);
        }
        jsonObject.put("obj", jsonArray);
        jsonObject.put("msg", "");
        return jsonObject.toString();
    }

    public static String sendFeedback() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("obj", "");
        jsonObject.put("msg", "发表成功");
        return jsonObject.toString();
    }

    /**
     * Builds twenty orders whose id and number are both i + 1 and whose status cycles through i %
     * 3, so id 5 (i = 4) gets status 1 and id 6 gets status 2.
     */
    public static String getAllBulkOrder() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 20; i++) {
            JSONObject dataObject = new JSONObject();
            dataObject.put("id", i + 1);
            dataObject.put("title", "测试数据" + (i + 1));
            dataObject.put("images", "http://img2.3lian.com/2014/c7/90/d/29.jpg");
            dataObject.put("totalPrice", 12);
            dataObject.put("number", i + 1);
            dataObject.put("status", (i % 3));
            jsonArray.put(dataObject);
        }
        jsonObject.put("obj", jsonArray);
        jsonObject.put("msg", "");
        return jsonObject.toString();
    }

    /**
     * The empty payload sits under data rather than obj, so ExtJsonFormBuilder leaves obj unset
     * for this response.
     */
    public static String updateUsername() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("data", "");
        jsonObject.put("msg", "修改成功");
        return jsonObject.toString();
    }

    public static String addressManagement() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject dataObject = new JSONObject();
            dataObject.put("id", i + 1);
            dataObject.put("name", "测试" + (i + 1) + "号");
            dataObject.put("phone", "13000000000");
            dataObject.put("address", "示例省示例市示例路1号");
            // Only the first address (i = 0) is marked as the default.
            dataObject.put("isDefault", (0 == i));
            jsonArray.put(dataObject);
        }
        // The array is stored as its string form, so obj is JSON text that parseExtJson copies as
        // it is and that ParseJson.parseArray can then read.
        jsonObject.put("obj", jsonArray.toString());
        jsonObject.put("msg", "修改成功");
        return jsonObject.toString();
    }

    public static String addAddress() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("obj", "");
        jsonObject.put("msg", "添加成功");
        return jsonObject.toString();
    }
}
