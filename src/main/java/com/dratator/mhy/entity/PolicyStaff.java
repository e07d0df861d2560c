package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 策略与人员关系
 *
 */
@TableName(excludeProperty = {
        "pageNum",
        "pageSize",
        "orderByColumn",
        "isAsc",
        "searchValue",
        "createBy",
        "createTime",
        "updateBy",
        "updateTime",
        "remark",
        "params",
        "operatedName"
})
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PolicyStaff extends BaseEntity {
    /**
     * 编号
     */
    @TableId(type = IdType.AUTO,value = "id")
    private Integer id;
    /**
     * 策略编号
     */
    private Integer policyId;
    /**
     * 人员编号
     */
    private Integer staffId;
    /**
     * 关系状态
     */
    private Boolean isRelation;
    /**
     * 有效期开始时间
     */
    private Date validStartDate;
    /**
     * 有效期结束时间
     */
    private Date validEndDate;
    /**
     * 异步状态，Pending(待审核) Delayed(延期内处理) SucceedCreation(创建成功)  FailedCreation(创建失败) SucceedDeletion(删除成功) FailedDeletion(删除失败)
     */
    private String asyncStatus;

}
