/*
 * Pairs each of four sort keys with an ascending and a descending order for listing transactions.
 */
package com.selbetia.pos.library.constants.enums;

public enum TransactionSortType
{
    CreationAsc,
    CreationDesc,
    RevisionAsc,
    RevisionDesc,
    CompletionAsc,
    CompletionDesc,
    BatchOrderNumberAsc,
    BatchOrderNumberDesc
}
