package com.dratator.mhy.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * @Description 门禁记录
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
public class AccessRecordVo implements Serializable {

    /**
     * 人员名称
     */
    private String name;
    /**
     * 卡号
     */
    private String cardNumber;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 通行结果
     */
    private String passResult;
    /**
     * 人员类型
     */
    private String personType;
    /**
     * 通行时间
     */
    private String time;

}
