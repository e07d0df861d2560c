/*
 * Log service built on ServiceImpl, whose baseMapper is the SysLogMapper bean. Each method makes
 * exactly one mapper call.
 */
package com.dratator.system.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dratator.system.entity.SysLog;
import com.dratator.system.mapper.SysLogMapper;
import com.dratator.system.service.SysLogService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysLogServiceImpl extends ServiceImpl<SysLogMapper, SysLog> implements SysLogService {

    @Override
    public void insertLog(SysLog sysLog) {
        baseMapper.insert(sysLog);
    }

    @Override
    public List<SysLog> selectLogList(SysLog sysLog) {
        return baseMapper.selectLogList(sysLog);
    }

    @Override
    public int deleteLogById(Long id) {
        // Returns the affected row count, which is 0 when the id matched nothing.
        return baseMapper.deleteById(id);
    }

    @Override
    public void cleanLog() {
        // A null wrapper produces a delete with no where clause, which removes every row in the
        // log table.
        baseMapper.delete(null);
    }
}
