/*
 * MyBatis-Plus entity for sys_user. The excludeProperty list keeps the named query and paging
 * properties out of generated SQL, so they never map to columns.
 */
package com.dratator.system.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import lombok.Data;

/**
 * 系统用户 sys_user
 */
@TableName(value = "sys_user", excludeProperty = { "pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue",
        "params", "operatedName" })
@Data
public class SysUser extends BaseEntity {

    // Null before insert. With IdType.AUTO the database assigns the key and MyBatis-Plus writes it
    // back onto this object.
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /** 登录账号 */
    private String userName;

    /** 用户昵称 */
    private String nickName;

    /** 密码(BCrypt) */
    private String password;

    /** 手机号码 */
    private String phone;

    /** 邮箱 */
    private String email;

    /** 状态 0正常 1停用 */
    private String status;
}
