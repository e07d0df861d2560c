// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.base;

import java.util.List;

import lombok.Data;

/** One page of a query: result holds the page, total counts every match, rtn is 0 on success. */
@Data
public class PagedResponse<T> {
    public List<T> result;
    public int total;
    public int rtn;
}
