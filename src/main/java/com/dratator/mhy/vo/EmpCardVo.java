package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * @Description 员工卡信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
public class EmpCardVo {
    /**
     * 员工姓名
     */
    private String name;
    /**
     * 工号
     */
    private String staffNO;
    /**
     * 员工卡号
     */
    private String cardNO;

}
