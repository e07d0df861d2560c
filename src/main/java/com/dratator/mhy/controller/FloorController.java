/*
 * Exposes floor list, create, update and delete as POST endpoints, each passing the request
 * straight to FloorService. Create and update first stamp the current user name from SecurityUtils
 * onto the floor. The write endpoints hand the service's result to the inherited httpResponse
 * helper to form the reply.
 */
package com.dratator.mhy.controller;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.entity.Floor;
import com.dratator.mhy.service.FloorService;
import com.dratator.mhy.util.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "楼层接口")
@RestController
@RequestMapping("/floor")
public class FloorController extends BaseController {

    @Autowired
    FloorService floorService;

    @ApiOperation("查询楼层")
    @PostMapping("/list")
    public List<DeviceLay> list(@RequestBody Floor floor) {
        // The Floor body acts as the query criteria, and the result comes back as a list of
        // DeviceLay rather than Floor objects.
        return floorService.selectFloor(floor);
    }

    @Log(title = "新增楼层", businessType = BusinessType.INSERT)
    @ApiOperation("新增楼层")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody Floor floor) {
        // Any createBy sent in the body is replaced with the signed-in user's name before the
        // insert.
        floor.setCreateBy(SecurityUtils.getUserName());
        return httpResponse(floorService.insertFloor(floor));
    }

    @Log(title = "更新楼层", businessType = BusinessType.UPDATE)
    @ApiOperation("更新楼层")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody Floor floor) {
        // As in add, any updateBy from the body is replaced with the current user name.
        floor.setUpdateBy(SecurityUtils.getUserName());
        return httpResponse(floorService.updateFloor(floor));
    }

    @Log(title = "删除楼层", businessType = BusinessType.DELETE)
    @ApiOperation("删除楼层")
    @PostMapping("/remove")
    public HttpResult remove(int id) {
        // id has no @RequestBody, so Spring binds it from the request parameter named id. As a
        // primitive int it must be present.
        return httpResponse(floorService.deleteFloorById(id));
    }
}
