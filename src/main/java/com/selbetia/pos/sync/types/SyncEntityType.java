/*
 * Maps each syncable entity type to a numeric code, and fromCode turns a stored code back into its
 * constant.
 */
package com.selbetia.pos.sync.types;

public enum SyncEntityType {
    TransactionGroupModel(1000),
    TransactionModel(1001),
    TransactionNumber(1002),
    TerminalLog(1003),
    Register(1004),
    UserAcceptedTosVersion(1005),
    NonCashAdjustmentCashDiscount(1006),
    TosVersion(1007),
    LoyaltyConfig(1008),
    /**
     * While these stay, fromCode still maps 1009 and 1010 to them; the current time clock entries
     * use 1013 and 1014.
     */
    @Deprecated TimeClockShiftObsolete(1009),
    @Deprecated TimeClockShiftNumberObsolete(1010),
    OrderEntryTag(1011),
    UserProfile(1012),
    TimeClockShift(1013),
    TimeClockShiftNumber(1014),
    JObject(9003),
    ;

    /**
     * Unlike the code fields of the other sync enums, this one is final and cannot be reassigned.
     */
    public final int code;
    SyncEntityType(int entityCode) {
        this.code = entityCode;
    }

    /**
     * Returns null for an unlisted code such as 1015.
     */
    public static SyncEntityType fromCode(int code) {
        for(SyncEntityType op : SyncEntityType.values()){
            if(op.code == code){
                return op;
            }
        }
        return null;
    }
}
