/*
 * Holds the audit database path, resolved by FileHelper when the class is first initialized.
 */
package com.selbetia.pos.audits.constants;

import com.selbetia.pos.library.utils.FileHelper;

public class AuditConstants {

    public static final String AUDIT_DB_NAME = FileHelper.getDbPath("audit.db");

}
