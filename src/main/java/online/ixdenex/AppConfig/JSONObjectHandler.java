package online.ixdenex.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers: a missing key never throws. Strings come back as text ("" when missing, "null"
 * for a JSON null, numbers as their text), ints accept 200 and "200" (0 when missing), and
 * missing arrays or objects come back empty.
 */
public class JSONObjectHandler {

    public static String getString(JSONObject jsonObject, String key) {
        Object value = jsonObject.opt(key);
        return value == null ? "" : value.toString();
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return jsonObject.optInt(key);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray array = jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject object = jsonObject.optJSONObject(key);
        return object == null ? new JSONObject() : object;
    }
}
