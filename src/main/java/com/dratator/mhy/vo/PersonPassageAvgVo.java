package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * @Description 人员进出平均值
 */
@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PersonPassageAvgVo {
    /**
     * 人员id
     */
    private String personId;

    /**
     * 人员姓名
     */
    private String personName;

    /**
     * 工号
     */
    private String serialNumber;

    /**
     * 日均值
     */
    private Double avgScore;


}
