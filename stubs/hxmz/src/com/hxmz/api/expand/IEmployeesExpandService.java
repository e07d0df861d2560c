// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api.expand;

/** The project injects it but calls nothing on it. */
public interface IEmployeesExpandService {
}
