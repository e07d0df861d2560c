// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.api.ISurveillanceService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.SurveillanceTask;
import com.hxmz.dto.query.SurveillanceQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class SurveillanceService extends BaseService implements ISurveillanceService {

    @Override
    public PagedResponse<SurveillanceTask> querySurveillanceTaskPaged(SurveillanceQuery query) {
        return page(Store.DATA.surveillanceTasks.stream(), query);
    }
}
