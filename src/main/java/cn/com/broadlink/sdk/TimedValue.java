/*
 * Pairs a string value with a long timestamp; both fields are reached only through private
 * accessors inside the class.
 */
package cn.com.broadlink.sdk;

public final class TimedValue {
    private String value;
    private long timestamp;

    private String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    private long getTimestamp() {
        return timestamp;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
