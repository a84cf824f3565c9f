/*
 * Outcomes a binary download can end with: success or one of three errors.
 */
package com.selbetia.pos.constants.enums;

public enum BinaryDownloadStatus {
    Success, ConnectionError, DownloadError, ValidationError
}
