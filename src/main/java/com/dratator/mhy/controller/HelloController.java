/*
 * Small diagnostic endpoints: a fixed greeting, the loaded YtConfig, the current user's name and
 * id from SecurityUtils, and a manual trigger for the attendance sync job.
 */
package com.dratator.mhy.controller;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.jobs.SynTaskJob;
import com.dratator.mhy.util.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "测试接口")
@RestController
public class HelloController {

    @Autowired
    SynTaskJob synTaskJob;

    @Autowired
    YtConfig ytConfig;

    @GetMapping("/hello")
    public String hello() {
        return "hello world!";
    }

    @GetMapping("/config")
    public String config() {
        // Returns whatever YtConfig.toString renders for the bound configuration.
        return ytConfig.toString();
    }

    @GetMapping("/curUser")
    public String curUser() {
        return SecurityUtils.getUserName();
    }

    @GetMapping("/curUserId")
    public Long curUserId() {
        return SecurityUtils.getUserId();
    }

    @Log(title = "测试接口", businessType = BusinessType.INSERT)
    @ApiOperation("测试接口")
    @PostMapping("/test")
    public String helloTest(@RequestBody Staff staff) {
        // The Staff body is accepted but never read, and the reply is only the current user name.
        return SecurityUtils.getUserName();
    }

    @GetMapping("/synAttend")
    public HttpResult synAttend() {
        // The sync runs on the request thread, so the reply waits until it finishes. An exception
        // from the sync propagates instead of returning success.
        synTaskJob.synAttend();
        return HttpResult.success();
    }

}
