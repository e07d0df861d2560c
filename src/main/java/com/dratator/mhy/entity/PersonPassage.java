package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 人员通行表记录
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class PersonPassage {
    /**
     * 编号
     */
    @TableId(type = IdType.AUTO,value = "id")
    private Long id;
    /**
     * 人员库编号
     */
    private String personId;
    /**
     * 人员名称
     */
    private String personName;
    /**
     * 人员所属的平台
     */
    private String domainNo;
    /**
     * 通行设备编号
     */
    private String serialNumber;
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 抓拍图片ID
     */
    private String faceImageId;
    /**
     * 注册图片ID
     */
    private String personImageId;
    /**
     * 人员类型
     */
    private String personType;
    /**
     * 比对分数
     */
    private Double score;
    /**
     * 访问权限是正负
     */
    private Double similarityRecent;
    /**
     * 抓拍时间
     */
    private String passageTime;
    /**
     * 通行结果
     */
    private String passResult;

}
