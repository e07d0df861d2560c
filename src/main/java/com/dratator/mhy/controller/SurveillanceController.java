/*
 * Exposes /surveillance endpoints that page through surveillance tasks from ISurveillanceService,
 * assign tasks to users through SurTaskService and read them back, and drive SynTaskJob to pull
 * tasks and refresh the user-task data. Each assignment request calls synUserTask afterwards, even
 * when the insert fails. One endpoint returns the job's taskUserMap field directly.
 */
package com.dratator.mhy.controller;

import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.ISurveillanceService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.SurveillanceTask;
import com.hxmz.dto.query.SurveillanceQuery;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.SysUserTask;
import com.dratator.mhy.jobs.SynTaskJob;
import com.dratator.mhy.service.SurTaskService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "监控任务接口")
@RestController
@RequestMapping("/surveillance")
public class SurveillanceController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(SurveillanceController.class);
    @Autowired
    ISurveillanceService surveillanceService;

    @Autowired
    SurTaskService taskService;

    @Autowired
    SynTaskJob synTaskJob;

    @ApiOperation("查询监控任务列表")
    @PostMapping("/list")
    public HttpResult list(SurveillanceQuery surveillanceTaskQuery){
        // The query is bound from request parameters, not the body. The whole paged response is
        // logged as JSON at info level before it is returned.
        PagedResponse<SurveillanceTask> list = surveillanceService.querySurveillanceTaskPaged(surveillanceTaskQuery);
        logger.info(JSONObject.toJSONString(list));
        return HttpResult.success(list);
    }

    /**
     * 新增用户任务关系
     */
    @Log(title = "分配监控任务",businessType = BusinessType.INSERT)
    @ApiOperation("分配监控任务")
    @PostMapping("/insert")
    public HttpResult add(@RequestBody List<SysUserTask> taskList){
        // The finally block runs synUserTask after batchUserTask whether the insert succeeds or
        // throws. The response is returned only after that sync finishes, and an exception still
        // propagates after the sync.
        try { return httpResponse(taskService.batchUserTask(taskList)); } finally { synTaskJob.synUserTask(); }
    }

    @ApiOperation("查询用户的监控任务")
    @PostMapping("/listByUserId")
    public HttpResult listByUserId(@Valid @RequestBody IdEntity idEntity){
        // The id is widened with longValue; a null id throws a NullPointerException here.
        return HttpResult.success(taskService.selectSurTaskByUserId(idEntity.getId().longValue()));
    }

    /**
     * 拉取监控任务
     */
    @Log(title = "同步监控任务",businessType = BusinessType.INSERT)
    @ApiOperation("同步监控任务")
    @GetMapping("/synJobList")
    public HttpResult synJobList(){
        // synTask is called directly, and success is returned once it returns without throwing.
        synTaskJob.synTask();
        return HttpResult.success();
    }

    @ApiOperation("同步监控任务")
    @GetMapping("/getTask")
    public HttpResult getSmartEvent(){
        return HttpResult.success(synTaskJob.getSmartEvent());
    }

    @ApiOperation("获取当前用户监控列表")
    @GetMapping("/taskUserMap")
    public HttpResult taskUserMap(){
        // Returns the job's taskUserMap field as it stands at call time, read straight from the
        // job.
        return HttpResult.success(synTaskJob.taskUserMap);
    }

    @ApiOperation("查询所有监控任务")
    @PostMapping("/getAllTasks")
    public HttpResult getAllTasks(){
        return HttpResult.success(taskService.selectAllTask());
    }

}
