// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.IdUtil;

import com.hxmz.api.IVisitorsService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Visitor;
import com.hxmz.dto.business.VisitorCreate;
import com.hxmz.dto.business.VisitorUpdate;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

import java.util.Objects;

public class VisitorsService extends BaseService implements IVisitorsService {

    @Override
    public PagedResponse<Visitor> queryVisitorsPaged(PagedQuery pagedQuery) {
        return page(Store.DATA.visitors.stream(), pagedQuery);
    }

    @Override
    public Visitor createVisitor(VisitorCreate visitorCreate) {
        Visitor visitor = merge(new Visitor(), visitorCreate);
        visitor.id = IdUtil.fastSimpleUUID();
        Store.DATA.visitors.add(visitor);
        return copy(visitor);
    }

    @Override
    public Visitor getVisitor(String id) {
        return copy(byId(Store.DATA.visitors, id, visitor -> visitor.id));
    }

    @Override
    public Visitor updateVisitor(String id, VisitorUpdate visitorUpdate) {
        return update(Store.DATA.visitors, id, visitor -> visitor.id, visitorUpdate);
    }

    @Override
    public void deleteVisitor(String id) {
        Store.DATA.visitors.removeIf(visitor -> Objects.equals(visitor.id, id));
    }
}
