// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import com.hxmz.dto.query.PagedQuery;

public class SmartEventTaskQuery extends PagedQuery {
    /** Task states to match; empty matches all. */
    public String[] states;
}
