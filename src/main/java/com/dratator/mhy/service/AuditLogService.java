/*
 * Declares one audit-log query that returns a paged TableData for an AuditQueryDto filter.
 */
package com.dratator.mhy.service;

import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.AuditQueryDto;

public interface AuditLogService {

    TableData queryAudit(AuditQueryDto auditQueryDto);

}
