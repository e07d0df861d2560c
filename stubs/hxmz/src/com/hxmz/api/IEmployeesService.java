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

    /** Stores the employee under a new id and returns it. */
    Employee createEmployee(Employee employee);

    /** Lays the non-null fields of employee over the one with that id; null for an unknown id. */
    Employee updateEmployee(String id, Employee employee);
}
