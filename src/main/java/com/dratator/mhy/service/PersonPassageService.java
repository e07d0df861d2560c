/*
 * Declares person-passage queries over hxmz access records and access policies, filtered by
 * device, person, employee or time range. It also declares a sync method and checks that return
 * BaseStaff and PolicyVerifyDto lists.
 */
package com.dratator.mhy.service;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessRecord;
import com.dratator.mhy.dto.BaseStaff;
import com.dratator.mhy.dto.PolicyVerifyDto;
import com.dratator.mhy.vo.EmployeePassageVo;
import com.dratator.mhy.vo.PersonPassageAvgVo;

import java.util.List;

public interface PersonPassageService {

    List<AccessRecord> queryAccessRecord(String deviceId);

    /**
     * Start and end are plain Strings, so the date format is set by the implementation, not by the
     * type.
     */
    Integer queryPersonPassageCount(String employeeId, String start, String end);

    void syncPersonPassages(String oldestDate, String latestDate);

    PagedResponse<AccessRecord> selectAccessRecord(Integer pageNum, Integer pageSize, String personId, String startTime, String endTime);

    Integer selectPassageNumberByPersonId(String personId, String startTime, String endTime);

    List<String> getTop5FaceImageIds(String employeeId);

    List<PersonPassageAvgVo> getAvgScoreLess85Point();

    List<EmployeePassageVo> getEmployeePassages(String serialNumber, String start, String end);

    /**
     * AccessPolicy here is the hxmz business type, not the local entity of the same name.
     */
    List<AccessPolicy> queryAccessPolicies();

    /**
     * This paged overload returns a bare List rather than a PagedResponse, so no total count comes
     * back.
     */
    List<AccessPolicy> queryAccessPolicies(Integer pageNum, Integer pageSize);

    List<BaseStaff> checkEmployees();

    List<PolicyVerifyDto> checkPolicies();

}
