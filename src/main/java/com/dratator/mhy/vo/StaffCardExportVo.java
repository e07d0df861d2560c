/*
 * One row of the card export, filled by StaffMapper.exportStaffCard.
 */
package com.dratator.mhy.vo;

import java.util.Date;

import lombok.Data;

/**
 * 工卡导出
 */
@Data
public class StaffCardExportVo {
    private String staffName;
    private String domainNo;
    private String serialNumber;
    /**
     * ytNumber is the bound card number; updateStaffCard sets updateTime each time it binds or
     * unbinds.
     */
    private String ytNumber;
    /**
     * 绑卡日期
     */
    private Date updateTime;
}
