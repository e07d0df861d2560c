// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.SmartEventHit;
import com.hxmz.dto.business.SmartEventHitQuery;
import com.hxmz.dto.business.SmartEventTask;
import com.hxmz.dto.business.SmartEventTaskQuery;
import com.hxmz.dto.query.PagedQuery;

public interface ISmartEventService {
    PagedResponse<SmartEventTask> querySmartEventTask(SmartEventTaskQuery query);

    PagedResponse<SmartEventHit> querySmartEventHis(SmartEventHitQuery query, PagedQuery pagedQuery);
}
