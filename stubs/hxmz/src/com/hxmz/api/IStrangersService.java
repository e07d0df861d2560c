// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Peer;
import com.hxmz.dto.business.PeerQuery;
import com.hxmz.dto.query.PagedQuery;

public interface IStrangersService {
    /** The people seen with the stranger; none for an unknown stranger. */
    PagedResponse<Peer> queryStrangerPeersPaged(String strangerId, PeerQuery peerQuery, PagedQuery pagedQuery);
}
