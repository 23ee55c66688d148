// Stand-in for the BroadLink SDK's standard control data (params and their values).
package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

public class BLStdData {
    private ArrayList<String> params = new ArrayList<String>();
    private ArrayList<ArrayList<Value>> vals = new ArrayList<ArrayList<Value>>();

    public ArrayList<String> getParams() { return params; }
    public ArrayList<ArrayList<Value>> getVals() { return vals; }

    public static class Value<T> {
        private T val;
        private int idx = 1;

        public T getVal() { return val; }
        public void setVal(T val) { this.val = val; }
        public int getIdx() { return idx; }
        public void setIdx(int idx) { this.idx = idx; }
    }
}
