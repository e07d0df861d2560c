/*
 * Sends JSON requests to an open API gateway, fetching a client token first for each request. The
 * test, send2OpenApi and sendCreateAbnormal2MDM methods all build their request through
 * getMihoyoPost, which calls getMihoyoToken. Both of those pick their host from the use setting in
 * MihoyoApiProperties. The send methods differ only in where the ApiCode header comes from and in
 * the body, and they only log the response.
 */
package com.dratator.mhy.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dratator.mhy.config.MihoyoApiProperties;
import com.dratator.mhy.dto.AttendRepairDto;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description 开放API测试
 */
@Component
public class OpenApiTest {
    private static final Logger log = LoggerFactory.getLogger(OpenApiTest.class);

    /**
     * Injected from configuration and used as the ApiCode header only by send2OpenApi;
     * sendCreateAbnormal2MDM takes its code from the properties object instead.
     */
    @Value("${mihoyo.api.meeting.api-code}")
    public String apiCode;

    @Autowired
    public MihoyoApiProperties mihoyoApiProperties;

    public void test(String no) {
        JSONObject json = new JSONObject();
        // Builds a body with a one-element appointmentNos array and type set to the string 1.
        json.putOnce("appointmentNos", new String[]{no}).putOnce("type", "1");
        send2OpenApi(json);
    }

    public String getMihoyoToken() {
        String token = "";
        String host = getMihoyoHostToken();
        String url = host + "/oauth2/client_token";
        Map requestMap = MapUtil.of("grant_type", "client_credentials");
        requestMap.put("client_id", mihoyoApiProperties.getClientId());
        requestMap.put("client_secret", mihoyoApiProperties.getAppKey());

        String res = HttpUtil.post(url, JSONUtil.toJsonStr(requestMap));
        JSONObject resObj = JSONUtil.parseObj(res);
        // Only a code of 0 yields a token; any other code returns the empty string, which
        // getMihoyoPost still sends as the Authorization header.
        if (resObj.getInt("code") == 0) {
            token = resObj.getJSONObject("data").getStr("client_token");
        }
        return token;
    }

    public HttpRequest getMihoyoPost() {
        // A new token is requested on every call, so each request costs two HTTP round trips.
        String token = getMihoyoToken();
        HttpRequest post = HttpUtil.createPost(getMihoyoHostApi() + "/mihoyo-openapi-server/");
        post.method(Method.POST);
        post.contentType(ContentType.JSON.getValue());
        // The token is set as-is, with no scheme prefix.
        post.header("Authorization", token);
        return post;
    }

    public String getMihoyoHostApi() {
        String host = mihoyoApiProperties.getHostApi().getTest();
        // Only the exact values prod and uat select those hosts; any other value, including null,
        // falls back to the test host.
        if (StrUtil.equals(mihoyoApiProperties.getUse(), "prod")) {
            host = mihoyoApiProperties.getHostApi().getProd();
        } else if (StrUtil.equals(mihoyoApiProperties.getUse(), "uat")) {
            host = mihoyoApiProperties.getHostApi().getUat();
        }
        return host;
    }

    public String getMihoyoHostToken() {
        String host = mihoyoApiProperties.getHostToken().getTest();
        if (StrUtil.equals(mihoyoApiProperties.getUse(), "prod")) {
            host = mihoyoApiProperties.getHostToken().getProd();
        } else if (StrUtil.equals(mihoyoApiProperties.getUse(), "uat")) {
            host = mihoyoApiProperties.getHostToken().getUat();
        }
        return host;
    }

    public void sendCreateAbnormal2MDM(AttendRepairDto attendRepairDto) {
        log.info(attendRepairDto.toString());
        HttpRequest httpRequest = getMihoyoPost();
        httpRequest.header("ApiCode", mihoyoApiProperties.getApiCode());
        httpRequest.header("ServiceCode", mihoyoApiProperties.getServiceCode());
        httpRequest.body(JSONUtil.toJsonStr(attendRepairDto));
        String res = httpRequest.execute().body();
        log.info(res);
    }

    public void send2OpenApi(JSONObject jsonObject) {
        HttpRequest httpRequest = getMihoyoPost();
        httpRequest.header("ApiCode", apiCode);
        httpRequest.header("ServiceCode", mihoyoApiProperties.getServiceCode());
        httpRequest.body(jsonObject.toString());
        String res = httpRequest.execute().body();
        log.info(res);
    }

}
