/*
 * Holds the outgoing message payload: recipient, message type and a content object keyed content,
 * plus flag defaults. The factories set touser and either text, which keeps msgtype as text, or
 * markdown, which switches msgtype to markdown.
 */
package com.dratator.mhy.dto.myy;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class YoMyyBody {

    private String touser;

    private String msgtype = "text";

    private JSONObject text;

    private JSONObject markdown;

    private Integer safe = 0;

    /**
     * The snake_case names pass through Lombok accessors unchanged, so they become the serialized
     * keys as written.
     */
    private Integer enable_id_trans = 0;

    private Integer enable_duplicate_check = 0;

    /**
     * Default 1800 is sent with every payload, even though enable_duplicate_check defaults to 0.
     */
    private Integer duplicate_check_interval = 1800;

    public static YoMyyBody getInstance(String touser, String text) {
        JSONObject textJson = new JSONObject();
        textJson.put("content", text);
        return new YoMyyBody().setTouser(touser).setText(textJson);
    }

    public static YoMyyBody getMarkdownInstance(String touser, String content){
        JSONObject markdownJson = new JSONObject();
        markdownJson.put("content", content);
        return new YoMyyBody().setTouser(touser).setMsgtype("markdown").setMarkdown(markdownJson);
    }

}
