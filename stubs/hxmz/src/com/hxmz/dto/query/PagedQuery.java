// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.query;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PagedQuery {
    /** Zero-based offset of the first item. */
    public int start;
    /** Page size; 0 or less gives the platform's default page. */
    public int limit;
}
