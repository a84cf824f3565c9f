/*
 * Ranks sync priority from Highest (100000) to Lowest (100006), with codes rising as the named
 * priority falls.
 */
package com.selbetia.pos.sync.types;

public enum SyncPriority {
    Highest(100000),
    Higher(100001),
    High(100002),
    Normal(100003),
    Low(100004),
    Lower(100005),
    Lowest(100006)
    ;

    public int priority = 0;
    SyncPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Scans values() in order, so 100003 returns Normal and any code outside the range returns
     * null.
     */
    public static SyncPriority fromCode(int code){
        for(SyncPriority p : SyncPriority.values()){
            if(p.priority == code){
                return p;
            }
        }
        return null;
    }
}
