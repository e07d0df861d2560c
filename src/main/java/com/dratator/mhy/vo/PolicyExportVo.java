package com.dratator.mhy.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * @Description 策略导出表实体
 */
@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PolicyExportVo {
    /**
     * 策略名
     */
    private String policyName;

    /**
     * 人员名称
     */
    private String staffName;

    /**
     * 是否关联
     */
    private Boolean isRelation;

    /**
     * 分类名
     */
    private String classifyName;

    /**
     * 生效开始时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date validStartDate;

    /**
     * 生效结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date validEndDate;


    /**
     * 设备名称
     */
    private String deviceNames;

}
