// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.api.IAttendanceService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.dto.business.AttendanceRecordQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class AttendanceService extends BaseService implements IAttendanceService {

    @Override
    public PagedResponse<AttendanceRecord> queryAttendanceRecordsPaged(PagedQuery pagedQuery, AttendanceRecordQuery query) {
        return page(Store.DATA.attendanceRecords.stream()
                .filter(record -> within(record.date, query.startDate, query.endDate)), pagedQuery);
    }
}
