/*
 * Two states of a data transfer: still running or completed.
 */
package com.selbetia.pos.constants.enums;

public enum DataTransferStatus {
    Running, Completed
}
