/*
 * Request body for deleting an employee by employId, which must not be null or empty. toString
 * emits fastjson JSON.
 */
package com.dratator.mhy.dto;

import com.alibaba.fastjson.JSONObject;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class EmployeeDelDto {

    @NotEmpty(message = "请输入员工号")
    private String employId;

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
