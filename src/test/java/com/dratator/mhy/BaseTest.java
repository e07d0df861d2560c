/*
 * Boots the whole application on a random port and gives subclasses MockMvc helpers that send
 * every request as the user with id 1. admin() reads that user through SysUserService on each call
 * and wraps it in a LoginUser with an empty authority list. postJson and getAs attach that
 * identity, so tests using them never go through the login form.
 */
package com.dratator.mhy;

import com.alibaba.fastjson.JSON;
import com.dratator.mhy.security.LoginUser;
import com.dratator.system.service.SysUserService;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 测试基类: 整个应用(带真实端口, WebSocket 端点要用)连真实的 MariaDB 与 Redis 启动, 平台替身由 hxmz.data 文件装入, 请求以管理员身份发出
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class BaseTest {
    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected SysUserService sysUserService;

    /** 管理员(id 1)的登录身份 */
    protected RequestPostProcessor admin() {
        // The user is read again for every request, so a user row with id 1 must exist. The
        // authority list handed to LoginUser is empty.
        return user(new LoginUser(sysUserService.selectUserById(1L), new ArrayList<>()));
    }

    protected ResultActions postJson(String url, Object body) throws Exception {
        // A String body is sent unchanged, so tests can pass raw JSON such as "{}". Any other
        // object, e.g. a Map, is serialized with fastjson first.
        return mvc.perform(post(url).with(admin()).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected ResultActions getAs(String url) throws Exception {
        return mvc.perform(get(url).with(admin()));
    }
}
