/*
 * Turns any failed login into an HTTP 200 JSON reply holding an error HttpResult, so clients read
 * the failure from the body rather than the status code.
 */
package com.dratator.mhy.security.handler;

import com.alibaba.fastjson.JSONObject;
import com.dratator.common.entity.HttpResult;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class AuthFailedHandler extends SimpleUrlAuthenticationFailureHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException {

        logger.info("登录失败");

        // The status stays 200 and the message stays fixed whatever the exception, so an unknown
        // user and a wrong password look identical to the caller.
        response.setStatus(200);//200状态码
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONObject.toJSONString(HttpResult.error("用户名密码不正确")));

    }
}
