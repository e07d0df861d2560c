/*
 * Carries a visitor's job number, name and visit start and end times, all as plain strings, with
 * accessors and constructors generated by Lombok.
 */
package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * <p>
 * 访客实体类
 * </p>
 */
@Data
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MihoyoVisitorVo implements Serializable {
    /**
     * Fixed version id that Java serialization checks against when reading instances back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 工号
     */
    private String jobNo;

    /**
     * 姓名
     */
    private String name;

    /**
     * 拜访开始时间
     */
    private String visitStartTime;

    /**
     * 拜访结束时间
     */
    private String visitEndTime;

}
