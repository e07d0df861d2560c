/*
 * Exposes department lookups under /department. One endpoint forwards a paged query to the
 * external IDepartmentService and returns its PagedResponse unchanged. The other reads the
 * department policies held in the YtConfig bean. Because the class does not extend BaseController,
 * no shared paging or response helpers are involved.
 */
package com.dratator.mhy.controller;

import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.IDepartmentService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Department;
import com.hxmz.dto.query.DepartmentQuery;
import com.dratator.common.entity.HttpResult;
import com.dratator.mhy.config.YtConfig;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "部门接口")
@RestController
@RequestMapping("/department")
public class DepartmentController {

    private static final Logger logger = LoggerFactory.getLogger(DepartmentController.class);

    @Autowired
    private YtConfig ytConfig;
    @Autowired
    IDepartmentService departmentService;

    @ApiOperation(value = "查询部门")
    @PostMapping("/list")
    public PagedResponse<Department> list(@RequestBody DepartmentQuery departmentQuery)
    {
        // The query is logged as JSON before the call, so the filter sent on is recorded even when
        // the service throws.
        logger.info(JSONObject.toJSONString(departmentQuery));
        return departmentService.queryDepartmentPaged(departmentQuery);
    }

    @ApiOperation("查询部门策略")
    @PostMapping("/policies")
    public HttpResult<YtConfig.DepartmentPolicy> policies()
    {
        // No request data is used: every call returns whatever policy set the injected YtConfig
        // holds at that moment.
        Set<YtConfig.DepartmentPolicy> departmentPolicies = ytConfig.getDepartmentPolicies();
        return HttpResult.success(departmentPolicies);
    }


}
