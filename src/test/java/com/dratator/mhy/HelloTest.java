/*
 * Checks that /hello, sent as the admin user, answers with the plain text "hello world!".
 */
package com.dratator.mhy;

import org.junit.jupiter.api.Test;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

class HelloTest extends BaseTest {
    @Test
    void helloAnswers() throws Exception {
        getAs("/hello").andExpect(content().string("hello world!"));
    }
}
