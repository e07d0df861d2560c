/*
 * MyBatis-Plus entity for the sys_role table; the database's auto-increment assigns the id on
 * insert.
 */
package com.dratator.system.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色 sys_role
 */
@TableName("sys_role")
@Data
public class SysRole {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /** 角色名称 */
    private String roleName;
}
