// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.api.IStrangersService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Peer;
import com.hxmz.dto.business.PeerQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

import java.util.Collections;

public class StrangersService extends BaseService implements IStrangersService {

    @Override
    public PagedResponse<Peer> queryStrangerPeersPaged(String strangerId, PeerQuery peerQuery, PagedQuery pagedQuery) {
        return page((strangerId == null ? Collections.<Peer>emptyList()
                : Store.DATA.strangers.getOrDefault(strangerId, Collections.emptyList())).stream(), pagedQuery);
    }
}
