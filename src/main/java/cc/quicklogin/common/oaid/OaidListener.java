/*
 * Receives the non-empty OAID string that OaidClient obtains on success.
 */
package cc.quicklogin.common.oaid;

public interface OaidListener {
    void onOaid(String oaid);
}
