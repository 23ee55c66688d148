// Stand-in for the BroadLink SDK's result base: status 0 is success, msg carries the error.
package cn.com.broadlink.sdk.result;

public class BLBaseResult {
    private int status;
    private String msg;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    public boolean succeed() {
        return status == 0;
    }
}
