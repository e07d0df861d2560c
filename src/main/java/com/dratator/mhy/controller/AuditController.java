/*
 * Serves one audit-log query under /audit. The request DTO goes straight to AuditLogService, and
 * the TableData that the service builds is returned as it is, without the startPage/getDataTable
 * pair that the other list endpoints use.
 */
package com.dratator.mhy.controller;

import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.dto.AuditQueryDto;
import com.dratator.mhy.service.AuditLogService;
import com.dratator.system.service.SysLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "审计日志")
@RestController
@RequestMapping("/audit")
public class AuditController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(AuditController.class);
    @Autowired
    AuditLogService auditLogService;

    @Autowired
    YtConfig ytConfig;

    @Autowired
    SysLogService sysLogService;

    /**
     * Bound from the yt.test property when the bean is created; no default is given, so the
     * context fails to start if the property is absent.
     */
    @Value("${yt.test}")
    Boolean test;

    @ApiOperation(value = "查询审计日志")
    @PostMapping("/list")
    public TableData list(@RequestBody AuditQueryDto auditQueryDto)
    {
        // No startPage call comes before this one, so the service alone builds the returned
        // TableData from the DTO.
        return auditLogService.queryAudit(auditQueryDto);
    }


}
