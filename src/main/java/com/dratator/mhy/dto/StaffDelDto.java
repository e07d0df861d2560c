/*
 * Request naming one employee number that must be non-empty, and toString renders the object as
 * fastjson JSON.
 */
package com.dratator.mhy.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import javax.validation.constraints.NotEmpty;

@Data
public class StaffDelDto extends ApiBaseQuery {

    @NotEmpty(message = "请输入员工号")
    private String employId;

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }

}
