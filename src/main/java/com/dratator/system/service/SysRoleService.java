package com.dratator.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dratator.system.entity.SysRole;

/**
 * 角色业务
 */
public interface SysRoleService extends IService<SysRole> {
}
