/*
 * Holds a parsed reply as a numeric code, a message string and a JSON data object; its accessors
 * are private, so the fields are only reached from inside the class.
 */
package cn.com.broadlink.sdk;

import org.json.JSONObject;

public final class ParsedResponse {

    private int code;
    private String message;
    private JSONObject data;

    private int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    private String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private JSONObject getData() {
        return data;
    }

    private void setData(JSONObject data) {
        this.data = data;
    }
}
