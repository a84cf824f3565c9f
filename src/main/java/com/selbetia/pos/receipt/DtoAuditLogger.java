/*
 * Forwards a DTO's log-event text to the audit log at debug level as an AppRequestResponse event,
 * and does nothing for a null DTO or empty text.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class DtoAuditLogger {

    public static void logDtoEvent(String category, BaseDto dto) {
        if (dto != null && !TextUtils.isEmpty(dto.getLogEvent())) {
            AuditLogger.logDebug(category, AuditEvent.AppRequestResponse, dto.getLogEvent());
        }
    }
}
