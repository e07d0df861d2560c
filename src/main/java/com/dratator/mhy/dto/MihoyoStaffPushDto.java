/*
 * Card push request: the employee number must be non-blank under bean validation; a card number
 * and a test address are optional.
 */
package com.dratator.mhy.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 推送工卡
 */
@Data
public class MihoyoStaffPushDto extends ApiBaseQuery {

    @NotBlank(message = "工号不能为空")
    private String empNo;

    private String cardNo;

    /**
     * 测试推送地址，不随推送发出
     */
    private String testUrl;
}
