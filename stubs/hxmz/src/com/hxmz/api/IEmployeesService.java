// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Employee;
import com.hxmz.dto.query.PagedQuery;

public interface IEmployeesService {
    /** Does nothing for an unknown id. */
    void deleteEmployeeById(String id);

    /** Null for an unknown id. */
    Employee getEmployeeById(String id);

    PagedResponse<Employee> queryEmployeePaged(PagedQuery pagedQuery);
}
