// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.dto.business.AttendanceRecordQuery;
import com.hxmz.dto.query.PagedQuery;

public interface IAttendanceService {
    PagedResponse<AttendanceRecord> queryAttendanceRecordsPaged(PagedQuery pagedQuery, AttendanceRecordQuery query);
}
