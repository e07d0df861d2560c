// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.IdUtil;

import com.hxmz.api.IEmployeesService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Employee;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

import java.util.Objects;

public class EmployeesService extends BaseService implements IEmployeesService {

    @Override
    public void deleteEmployeeById(String id) {
        Store.DATA.employees.removeIf(employee -> Objects.equals(employee.id, id));
    }

    @Override
    public Employee getEmployeeById(String id) {
        return copy(byId(Store.DATA.employees, id, employee -> employee.id));
    }

    @Override
    public PagedResponse<Employee> queryEmployeePaged(PagedQuery pagedQuery) {
        return page(Store.DATA.employees.stream(), pagedQuery);
    }

    @Override
    public Employee createEmployee(Employee employee) {
        Employee created = copy(employee);
        created.id = IdUtil.fastSimpleUUID();
        Store.DATA.employees.add(created);
        return copy(created);
    }

    @Override
    public Employee updateEmployee(String id, Employee employee) {
        // The stored id stays the one asked for, whatever id the patch carries.
        Employee patch = employee == null ? new Employee() : copy(employee);
        patch.id = id;
        return update(Store.DATA.employees, id, item -> item.id, patch);
    }
}
