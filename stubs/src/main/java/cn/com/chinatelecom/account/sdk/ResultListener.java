// Stand-in for China Telecom's login SDK (cn.com.chinatelecom.account.sdk): the listener that gets
// each step's JSON reply as text.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
