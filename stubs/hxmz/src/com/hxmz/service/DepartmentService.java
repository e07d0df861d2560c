// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.StrUtil;

import com.hxmz.api.IDepartmentService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Department;
import com.hxmz.dto.query.DepartmentQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class DepartmentService extends BaseService implements IDepartmentService {

    @Override
    public PagedResponse<Department> queryDepartmentPaged(DepartmentQuery query) {
        return page(Store.DATA.departments.stream()
                .filter(department -> StrUtil.isBlank(query.name) || StrUtil.contains(department.name, query.name)), query);
    }
}
