// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.api.expand.IEmployeesExpandService;
import com.hxmz.service.base.BaseService;

public class EmployeesExpandService extends BaseService implements IEmployeesExpandService {
}
