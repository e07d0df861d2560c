/*
 * Request body for adding or editing a staff member, inheriting LogBaseDto. Bean validation
 * rejects a blank name, while id, numbers, domain account and image ids stay optional.
 */
package com.dratator.mhy.entity;

import com.dratator.mhy.dto.LogBaseDto;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 新增/编辑员工的请求体
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class YtEmployee extends LogBaseDto {
    private Long id;
    @NotBlank(message = "姓名不能为空")
    private String name;
    /**
     * 工号
     */
    private String serialNumber;
    /**
     * 卡号
     */
    private String ytNumber;
    /**
     * 域账号
     */
    private String domainNo;
    /**
     * 检索图片id
     */
    private String retrievalImages;
}
