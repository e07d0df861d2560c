package com.dratator.mhy.util;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * RSA 工具: 客户端用公钥加密(RSA/ECB/PKCS1Padding, 密文 Base64), 服务端用私钥解密
 */
public class RsaUtils {

    /**
     * 私钥解密
     *
     * @param cipherText Base64 密文
     * @param privateKey PKCS#8 私钥, Base64
     * @return 明文(UTF-8)
     */
    public static String decrypt(String cipherText, String privateKey) {
        return new RSA(privateKey, null).decryptStr(cipherText, KeyType.PrivateKey);
    }
}
