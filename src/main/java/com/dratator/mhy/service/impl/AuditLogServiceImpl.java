/*
 * Pages operation-log rows for the audit view by copying two filters onto a SysLog query and
 * letting PageHelper page and sort the mapper call.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.AuditQueryDto;
import com.dratator.mhy.service.AuditLogService;
import com.dratator.system.entity.SysLog;
import com.dratator.system.service.SysLogService;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 审计日志即操作日志: 按搜索值(事件、操作人、被操作人)与被操作人筛选, 新的在前, 默认第 1 页 10 条
 */
@Service
public class AuditLogServiceImpl implements AuditLogService {

    @Autowired
    SysLogService sysLogService;

    @Override
    public TableData queryAudit(AuditQueryDto auditQueryDto) {
        SysLog query = new SysLog();
        query.setSearchValue(auditQueryDto.getSearchValue());
        query.setOperatedName(auditQueryDto.getOperatedName());
        // startPage applies to the next query on this thread, so selectLogList must follow it
        // directly with nothing in between.
        PageHelper.startPage(ObjectUtil.defaultIfNull(auditQueryDto.getPageNum(), 1),
                ObjectUtil.defaultIfNull(auditQueryDto.getPageSize(), 10), "operTime desc");
        List<SysLog> list = sysLogService.selectLogList(query);
        // PageInfo reads the overall row count from the paged list, so the table gets this page's
        // rows plus the total.
        return new TableData(list, new PageInfo<>(list).getTotal());
    }
}
