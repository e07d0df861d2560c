/*
 * Records an audit entry for each method annotated with @Log. After a normal return it logs the
 * result, and after an exception it logs the error message; both paths go through handleLog.
 * handleLog reads the current HTTP request and the logged-in user name, copies the annotation's
 * title, type and operated object, serializes the arguments and result with fastjson, and stores a
 * SysLog through SysLogService.
 */
package com.dratator.mhy.aspect;

import com.alibaba.fastjson.JSON;
import com.dratator.common.annotation.Log;
import com.dratator.common.enums.BusinessStatus;
import com.dratator.common.util.ServletUtils;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.system.entity.SysLog;
import com.dratator.system.service.SysLogService;

import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志切面: 每个 @Log 标注的调用, 成功或抛出异常后记一条 SysLog
 */
@Aspect
@Component
public class LogAspect {
    private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

    @Autowired
    SysLogService sysLogService;

    /**
     * Runs only when the method returns normally; the return value arrives as jsonResult.
     */
    @AfterReturning(pointcut = "@annotation(controllerLog)", returning = "jsonResult")
    public void doAfterReturning(JoinPoint joinPoint, Log controllerLog, Object jsonResult) {
        handleLog(joinPoint, controllerLog, null, jsonResult);
    }

    /**
     * Runs only when the method throws an Exception; the exception still propagates to the caller
     * after logging.
     */
    @AfterThrowing(value = "@annotation(controllerLog)", throwing = "e")
    public void doAfterThrowing(JoinPoint joinPoint, Log controllerLog, Exception e) {
        handleLog(joinPoint, controllerLog, e, null);
    }

    private void handleLog(JoinPoint joinPoint, Log controllerLog, Exception e, Object jsonResult) {
        // 记日志失败不影响业务调用
        try {
            // Outside a web request getRequest throws; the catch below turns that into an error
            // log line instead of failing the advised call.
            HttpServletRequest request = ServletUtils.getRequest();
            SysLog sysLog = new SysLog();
            sysLog.setTitle(controllerLog.title());
            // Type and status are stored as enum ordinals, for example UPDATE is 2 and FAIL is 1,
            // so reordering either enum changes the codes of new entries.
            sysLog.setBusinessType(controllerLog.businessType().ordinal());
            sysLog.setOperatedName(controllerLog.operated());
            sysLog.setMethod(joinPoint.getSignature().getDeclaringTypeName() + "." + joinPoint.getSignature().getName() + "()");
            sysLog.setRequestMethod(request.getMethod());
            sysLog.setOperName(SecurityUtils.getUserName());
            sysLog.setOperIp(request.getRemoteAddr());
            // 请求、响应与上传文件不入参数
            sysLog.setOperParam(JSON.toJSONString(Arrays.stream(joinPoint.getArgs())
                    .filter(a -> !(a instanceof ServletRequest || a instanceof ServletResponse || a instanceof MultipartFile)).toArray()));
            sysLog.setJsonResult(JSON.toJSONString(jsonResult));
            sysLog.setStatus((e == null ? BusinessStatus.SUCCESS : BusinessStatus.FAIL).ordinal());
            sysLog.setErrorMsg(e == null ? null : e.getMessage());
            sysLogService.insertLog(sysLog);
        } catch (Exception ex) {
            log.error("记录操作日志失败", ex);
        }
    }
}
