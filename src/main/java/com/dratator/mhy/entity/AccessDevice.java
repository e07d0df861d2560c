/*
 * Row in access_device linking an access policy id to a device id. The id is generated by the
 * database, so inserts leave it null and MyBatis-Plus writes the generated key back.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通行策略与设备关系
 */
@TableName("access_device")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccessDevice {
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * 通行策略id
     */
    private Integer accessId;
    /**
     * 设备id
     */
    private String deviceId;
}
