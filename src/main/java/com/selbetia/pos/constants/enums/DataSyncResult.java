/*
 * Results a data sync attempt can report, including token and register failures.
 */
package com.selbetia.pos.constants.enums;

public enum DataSyncResult {
    NotNeeded, Complete, Error, Busy, InvalidAuthToken, InvalidRegister
}
