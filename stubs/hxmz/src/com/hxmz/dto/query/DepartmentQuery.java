// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.query;

public class DepartmentQuery extends PagedQuery {
    /** Part of the department name; blank matches all. */
    public String name;
}
