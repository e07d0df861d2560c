/*
 * login encrypts the password with RSA PKCS#1 and posts it with the user name as form parameters
 * to /login. The reply's SESSION cookie is then used for the later requests. One test follows that
 * session from login to logout. The other checks refused logins and a request sent without any
 * identity, which the BaseTest helpers never send.
 */
package com.dratator.mhy;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 登录: 客户端用 README 的公钥加密密码, 经真实过滤链登录后以会话访问
 */
class LoginTest extends BaseTest {
    /**
     * Base64 text of an X.509-encoded RSA public key, parsed by KeyFactory in login.
     */
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmYN6vmEni+t3ubuD9lgTGum/q4W5feg/kjXglSlOHaTN4mBIS2lcnt4tnTOy0H1yBHjC9sWDPtmC/iZipC7HYoZZ2EOECTYw2cRBxra+R/bB24ZDjR7rBgxZEdbpjlO6RMuDuKmbXB7D+Ud6c0JAWFAbbzmvt29HQhUEYQLHCVwIDAQAB";

    ResultActions login(String userName, String password) throws Exception {
        // PKCS#1 v1.5 padding is randomized, so each call yields a different ciphertext and the
        // server has to decrypt it to check the password.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
        // The ciphertext is Base64-encoded because it is sent as a form parameter.
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        return mvc.perform(post("/login").param("username", userName).param("password", encrypted));
    }

    @Test
    void adminLogsInAndTheSessionNamesHim() throws Exception {
        // A successful login answers with code 0 and sets the session cookie named SESSION.
        Cookie session = login("admin", "Admin@2024").andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getCookie("SESSION");
        mvc.perform(get("/curUser").cookie(session)).andExpect(content().string("admin"));
        mvc.perform(get("/curUserId").cookie(session)).andExpect(content().string("1"));
        mvc.perform(get("/system/user/userInfo").cookie(session)).andExpect(jsonPath("$.id").value(1))
                .andExpect(jsonPath("$.permission[0].url").value("/system"))
                .andExpect(jsonPath("$.permission[0].children[0].url").value("/system/user"));
        // After logout the same cookie gets 401, so the session is ended on the server side and
        // not just in the client.
        mvc.perform(post("/logout").cookie(session)).andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/curUser").cookie(session)).andExpect(status().isUnauthorized());
    }

    @Test
    void wrongPasswordUnknownUserAndNoSessionAreRefused() throws Exception {
        // A wrong password gets HTTP 200 with an error message, and an unknown user gets the same
        // message.
        login("admin", "wrong").andExpect(status().isOk()).andExpect(jsonPath("$.msg").value("用户名密码不正确"));
        login("nobody", "Admin@2024").andExpect(jsonPath("$.msg").value("用户名密码不正确"));
        // With no cookie and no admin() identity, the request is refused with 401.
        mvc.perform(get("/system/user/userInfo")).andExpect(status().isUnauthorized());
    }
}
