/*
 * Request body for adding an employee. javax validation rejects a null or empty employId, name or
 * photoUrl, and reports the message attached to each field. The other fields are optional, and
 * toString serializes the object with fastjson.
 */
package com.dratator.mhy.dto;

import com.alibaba.fastjson.JSONObject;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class EmployeeAddDto {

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
        return JSONObject.toJSONString(this);
    }
}
