// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

/** Callers set no filter, so every peer matches. */
public class PeerQuery {
}
