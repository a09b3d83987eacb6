/*
 * Maps each carrier to the int code stored in TokenResult.operatorType and a short lowercase name;
 * CmPreFetcher uses CM.getType().
 */
package cc.quicklogin.sdk.open;

/**
 * 运营商：type为运营商编码（1移动，2联通，3电信），name为小写简称。
 */
public enum OperatorType {
    CM(1, "cm"),
    CU(2, "cu"),
    CT(3, "ct");

    private final int type;
    private final String name;

    OperatorType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
