// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import lombok.Builder;

/** Callers set no filter, so every policy matches. */
@Builder
public class AccessPolicyQuery {
}
