/*
 * Declares an empty service interface with no methods.
 */
package com.dratator.mhy.service;

public interface MhyAccessService {
}
