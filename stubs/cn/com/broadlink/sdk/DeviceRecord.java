// Stand-in for the BroadLink SDK's internal row of DeviceDatabase.
package cn.com.broadlink.sdk;

final class DeviceRecord {
    int did;
    int type;
    String value;
}
