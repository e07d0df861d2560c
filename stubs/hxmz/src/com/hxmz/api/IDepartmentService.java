// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Department;
import com.hxmz.dto.query.DepartmentQuery;

public interface IDepartmentService {
    PagedResponse<Department> queryDepartmentPaged(DepartmentQuery query);
}
