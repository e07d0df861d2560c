// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

/** Fields left null keep the visitor's current value. */
public class VisitorUpdate extends VisitorCreate {
}
