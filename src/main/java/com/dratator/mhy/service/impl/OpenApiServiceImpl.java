/*
 * Pushes meeting results to an external open API. getMihoyoToken posts client credentials to a
 * token host and extracts client_token from the reply. getMihoyoPost puts that token into a JSON
 * POST request to the API host. sendAbnormal2MDM adds ApiCode and ServiceCode headers, sends the
 * appointment numbers with a result type, and logs the reply. Both hosts are chosen the same way
 * from MihoyoApiProperties.getUse(). Every push fetches its own token first, so each push costs
 * two HTTP calls.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.dratator.mhy.config.MihoyoApiProperties;
import com.dratator.mhy.entity.MeetingCreate;
import com.dratator.mhy.service.OpenApiService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class OpenApiServiceImpl extends BaseService implements OpenApiService {
    private static final Logger log = LoggerFactory.getLogger(OpenApiServiceImpl.class);

    @Autowired
    private MihoyoApiProperties mihoyoApiProperties;

    @Value("${mihoyo.api.meeting.url}")
    public String apiMeetingUrl;
    @Value("${mihoyo.api.meeting.url-test}")
    public String apiMeetingUrlTest;
    @Value("${mihoyo.api.meeting.device-test}")
    public String deviceTest;
    @Value("${mihoyo.api.meeting.key}")
    public String apiMeetingKey;

    @Value("${mihoyo.api.meeting.api-code}")
    public String apiCode;

    /**
     * 获取接口访问 token
     */
    public String getMihoyoToken(){
        String token = "";

        String host = getMihoyoHostToken();
        String url = host + "/oauth2/client_token";

        // MapUtil.of returns a mutable HashMap, so the two puts succeed; the whole map is then
        // sent as the JSON body.
        Map requestMap = MapUtil.of("grant_type","client_credentials");
        requestMap.put("client_id",mihoyoApiProperties.getClientId());
        requestMap.put("client_secret",mihoyoApiProperties.getAppKey());
        String res = HttpUtil.post(url,JSONUtil.toJsonStr(requestMap));

        JSONObject resObj = JSONUtil.parseObj(res);

        // A missing code defaults to -1 and counts as failure, so the empty token is returned. A
        // reply that is not JSON throws at parseObj and reaches the caller.
        if(resObj.getInt("code", -1) == 0){
            token = resObj.getJSONObject("data").getStr("client_token");
        }
        return token;
    }

    public HttpRequest getMihoyoPost(){
        // Requests a new token for every request built here. An empty token is still sent as the
        // Authorization header.
        String token = getMihoyoToken();
        HttpRequest post = HttpUtil.createPost(getMihoyoHostApi()+"/mihoyo-openapi-server/");
        post.method(Method.POST);
        post.contentType(ContentType.JSON.getValue());
        post.header("Authorization",token);
        return post;
    }

    /**
     * A use value of "prod" or "uat" selects that host; any other value, including null, falls
     * back to the test host.
     */
    public String getMihoyoHostApi(){
        String host = mihoyoApiProperties.getHostApi().getTest();
        if(StrUtil.equals(mihoyoApiProperties.getUse(),"prod")){
            host = mihoyoApiProperties.getHostApi().getProd();
        }else if(StrUtil.equals(mihoyoApiProperties.getUse(),"uat")){
            host = mihoyoApiProperties.getHostApi().getUat();
        }
        return host;
    }

    /**
     * Makes the same environment choice as getMihoyoHostApi, applied to the token host.
     */
    public String getMihoyoHostToken(){
        String host = mihoyoApiProperties.getHostToken().getTest();
        if(StrUtil.equals(mihoyoApiProperties.getUse(),"prod")){
            host = mihoyoApiProperties.getHostToken().getProd();
        }else if(StrUtil.equals(mihoyoApiProperties.getUse(),"uat")){
            host = mihoyoApiProperties.getHostToken().getUat();
        }
        return host;
    }



    @Override
    @Async
    public void sendCreateAbnormal2MDM(MeetingCreate meetingCreate) {
        // Pushes the single appointment number with type "1". The inner call is made on this
        // instance, so it runs on this same async thread.
        sendAbnormal2MDM(meetingCreate.getAppointmentNo(),"1");
    }

    /**
     * 推送会议处理结果
     * @param appointmentNo 预约单号
     * @param type 处理结果
     */
    @Override
    @Async
    public void sendAbnormal2MDM(String appointmentNo,String type) {
        log.info("会议异常推送开始："+appointmentNo);
        HttpRequest httpRequest = getMihoyoPost();
        httpRequest.header("ApiCode",apiCode);
        httpRequest.header("ServiceCode",mihoyoApiProperties.getServiceCode());
        JSONObject json = new JSONObject();
        // Produces a body like {"appointmentNos":["A1"],"type":"1"}. putOnce rejects duplicate
        // keys, which cannot occur on this fresh object.
        json.putOnce("appointmentNos",new String[]{appointmentNo}).putOnce("type",type);
        httpRequest.body(json.toString());

        // Network errors from execute occur outside the try below, so they propagate to the async
        // executor.
        String res = httpRequest.execute().body();
        log.info(res);
        // A non-"0" errorCode and parse errors are only logged, so the async caller never sees a
        // failure from the response.
        try {
            JSONObject resObj = JSONUtil.parseObj(res);
            // If the reply has no errorCode, get returns null and equals throws. The catch then
            // logs the raw reply.
            if(!resObj.get("errorCode").equals("0")){
                log.error("推送会议签到失败");
            }

        }catch (Exception e){
            log.error("推送会议处理结果返回异常：" + res, e);
        }
        log.info("会议异常推送结束");
    }
}
