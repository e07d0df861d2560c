/*
 * Builds the envelope for a text or markdown message to one recipient. Each factory reads the
 * service code from configuration, stores it as the app key, derives a fresh unique key from it,
 * and nests a YoMyyBody converted to a JSONObject as the request.
 */
package com.dratator.mhy.dto.myy;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.config.EnvironmentAwareConfig;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description: 消息体
 */
@Data
@Accessors(chain = true)
public class MyyMessageBody {

    /**
     * Defaults to the same value for every instance; neither factory changes it.
     */
    private String application = "miYouYong";

    private String uniqueKey;

    private String appKey;

    private JSONObject request;

    public static MyyMessageBody getInstance(String touser, String text) {
        String serviceCode = EnvironmentAwareConfig.getProperty("mihoyo.api.miyouyong.service-code");
        MyyMessageBody myyMessageBody = new MyyMessageBody();
        myyMessageBody.setAppKey(serviceCode);
        // fastSimpleUUID yields 32 hex characters without hyphens, so the key reads as the service
        // code, a colon and those 32 characters, and it differs on every call even for identical
        // text.
        String uniqueKey = String.format("%s:%s", myyMessageBody.getAppKey(), IdUtil.fastSimpleUUID());
        myyMessageBody.setUniqueKey(uniqueKey);
        JSONObject textJson = new JSONObject();
        textJson.put("content", text);
        YoMyyBody yoMyyBody = new YoMyyBody().setTouser(touser).setText(textJson);
        // Serializing and parsing back turns the bean into a plain JSONObject keyed by its
        // property names, such as touser, msgtype and duplicate_check_interval.
        JSONObject request = JSONObject.parseObject(JSONObject.toJSONString(yoMyyBody));
        myyMessageBody.setRequest(request);
        return myyMessageBody;
    }

    public static MyyMessageBody getMarkdownInstance(String touser, String content) {
        String serviceCode = EnvironmentAwareConfig.getProperty("mihoyo.api.miyouyong.service-code");
        MyyMessageBody myyMessageBody = new MyyMessageBody();
        myyMessageBody.setAppKey(serviceCode);
        String uniqueKey = String.format("%s:%s", myyMessageBody.getAppKey(), IdUtil.fastSimpleUUID());
        myyMessageBody.setUniqueKey(uniqueKey);
        JSONObject markdownJson = new JSONObject();
        markdownJson.put("content", content);
        // Overrides the default text type, and only the markdown object is filled while text stays
        // null.
        YoMyyBody yoMyyBody = new YoMyyBody().setTouser(touser).setMsgtype("markdown").setMarkdown(markdownJson);
        JSONObject request = JSONObject.parseObject(JSONObject.toJSONString(yoMyyBody));
        myyMessageBody.setRequest(request);
        return myyMessageBody;
    }
}
