/*
 * Role service with no methods of its own. All CRUD comes from ServiceImpl over SysRoleMapper, and
 * the class is registered as a Spring bean.
 */
package com.dratator.system.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dratator.system.entity.SysRole;
import com.dratator.system.mapper.SysRoleMapper;
import com.dratator.system.service.SysRoleService;

import org.springframework.stereotype.Service;

@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRole> implements SysRoleService {
}
