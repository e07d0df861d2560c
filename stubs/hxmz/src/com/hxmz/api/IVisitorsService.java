// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Visitor;
import com.hxmz.dto.business.VisitorCreate;
import com.hxmz.dto.business.VisitorUpdate;
import com.hxmz.dto.query.PagedQuery;

/** Getters and updates return null for an unknown id; deleting one does nothing. */
public interface IVisitorsService {
    PagedResponse<Visitor> queryVisitorsPaged(PagedQuery pagedQuery);

    Visitor createVisitor(VisitorCreate visitorCreate);

    Visitor getVisitor(String id);

    Visitor updateVisitor(String id, VisitorUpdate visitorUpdate);

    void deleteVisitor(String id);
}
