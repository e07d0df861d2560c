// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.SurveillanceTask;
import com.hxmz.dto.query.SurveillanceQuery;

public interface ISurveillanceService {
    PagedResponse<SurveillanceTask> querySurveillanceTaskPaged(SurveillanceQuery query);
}
