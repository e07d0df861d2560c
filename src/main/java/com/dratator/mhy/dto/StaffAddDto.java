/*
 * Request for adding an employee, extending ApiBaseQuery, where Bean Validation requires the
 * employee number, name and photo URL to be non-empty.
 */
package com.dratator.mhy.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class StaffAddDto extends ApiBaseQuery {

    @NotEmpty(message = "请输入员工号")
    private String employId;

    private String employIdCopy;

    @NotEmpty(message = "请输入员工姓名")
    private String name;

    private String cardNumber;

    private String domainNumber;

    @NotEmpty(message = "请输入员工照片网络地址")
    private String photoUrl;

    private String accessPolicyIds;

    private String validImmediately;

    @Override
    public String toString() {
        // Serializes the object with fastjson, so logs show every field exposed through getters.
        return JSONObject.toJSONString(this);
    }

}
