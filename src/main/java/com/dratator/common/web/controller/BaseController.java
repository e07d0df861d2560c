/*
 * Shared helpers for controllers. startPage arms PageHelper paging for a query, and getDataTable
 * turns the returned list into a TableData with the total. httpResponse, error and success wrap
 * outcomes in HttpResult. startPage must be called directly before the list query it should page.
 */
package com.dratator.common.web.controller;

import cn.hutool.core.util.StrUtil;

import com.dratator.common.entity.BaseEntity;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.page.TableData;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * web层通用数据处理
 */
public class BaseController {

    /**
     * 按请求对象的 pageNum/pageSize/orderByColumn/isAsc 为其后的第一条查询分页
     */
    protected void startPage(BaseEntity entity) {
        // Unless both pageNum and pageSize are set, no paging is armed and the next query returns
        // every row.
        if (entity.getPageNum() != null && entity.getPageSize() != null) {
            // Example: orderByColumn "name" with a blank isAsc gives "name asc"; an empty
            // orderByColumn gives no ordering.
            String orderBy = StrUtil.isEmpty(entity.getOrderByColumn()) ? null
                    : entity.getOrderByColumn() + " " + StrUtil.blankToDefault(entity.getIsAsc(), "asc");
            PageHelper.startPage(entity.getPageNum(), entity.getPageSize(), orderBy);
        }
    }

    /**
     * 分页查询结果
     */
    protected TableData getDataTable(List<?> list) {
        return new TableData(list, new PageInfo<>(list).getTotal());
    }

    /**
     * 按影响行数返回结果
     */
    protected HttpResult httpResponse(int rows) {
        return rows > 0 ? HttpResult.success() : HttpResult.error("操作失败");
    }

    protected HttpResult httpResponse(boolean result) {
        return result ? HttpResult.success() : HttpResult.error("操作失败");
    }

    protected HttpResult error(String message) {
        return HttpResult.error(message);
    }

    protected HttpResult success() {
        return HttpResult.success();
    }
}
