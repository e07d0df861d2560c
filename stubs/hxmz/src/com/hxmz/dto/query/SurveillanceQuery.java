// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.query;

public class SurveillanceQuery extends PagedQuery {
}
