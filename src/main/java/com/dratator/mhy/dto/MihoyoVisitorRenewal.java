/*
 * Request body adding a job number, a duration and a visit start time to the fields inherited from
 * ApiBaseQuery.
 */
package com.dratator.mhy.dto;

import com.alibaba.fastjson.JSONObject;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class MihoyoVisitorRenewal extends ApiBaseQuery{

    /**
     * 工号
     */
    @NotBlank(message = "工号不能为空")
    private String jobNo;

    /**
     * 时长
     */
    private Integer duration;

    /**
     * 访问开始时间
     */
    @NotBlank(message = "访问开始时间不能为空")
    private String visitStartTime;

    @Override
    public String toString() {
        // Because toString is written here, Lombok skips its own, and the output is this object
        // serialized as a JSON string by fastjson.
        return JSONObject.toJSONString(this);
    }
}
