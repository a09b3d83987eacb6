/*
 * Pairs each signing mode with a Signature algorithm name and a Cipher transformation string.
 */
package cc.quicklogin.sdk.core;

/**
 * RSA算法：algorithmName为签名算法名，algorithm为加密用的Cipher转换名。
 */
public enum SignAlgorithm {
    SHA1withRSA("SHA1withRSA", "RSA/ECB/PKCS1Padding"),
    /**
     * Carries the same two strings as SHA1withRSA, so either constant yields identical signing and
     * encryption names.
     */
    RSA1024withRSA("SHA1withRSA", "RSA/ECB/PKCS1Padding");

    private final String algorithmName;
    private final String algorithm;

    SignAlgorithm(String algorithmName, String algorithm) {
        this.algorithmName = algorithmName;
        this.algorithm = algorithm;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
