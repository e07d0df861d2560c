/*
 * Operation-log service contract layered on IService, covering insert, filtered listing, delete by
 * id and clearing every log.
 */
package com.dratator.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dratator.system.entity.SysLog;

import java.util.List;

/**
 * 操作日志业务
 */
public interface SysLogService extends IService<SysLog> {

    void insertLog(SysLog sysLog);

    List<SysLog> selectLogList(SysLog sysLog);

    int deleteLogById(Long id);

    void cleanLog();
}
