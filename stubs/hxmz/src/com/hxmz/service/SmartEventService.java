// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.api.ISmartEventService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.SmartEventHit;
import com.hxmz.dto.business.SmartEventHitQuery;
import com.hxmz.dto.business.SmartEventTask;
import com.hxmz.dto.business.SmartEventTaskQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class SmartEventService extends BaseService implements ISmartEventService {

    @Override
    public PagedResponse<SmartEventTask> querySmartEventTask(SmartEventTaskQuery query) {
        return page(Store.DATA.smartEventTasks.stream().filter(task -> in(query.states, task.state)), query);
    }

    @Override
    public PagedResponse<SmartEventHit> querySmartEventHis(SmartEventHitQuery query, PagedQuery pagedQuery) {
        return page(Store.DATA.smartEventHits.stream().filter(hit -> in(query.taskIds, hit.taskId)
                && within(hit.creationTime, query.startTime, query.endTime)), pagedQuery);
    }
}
