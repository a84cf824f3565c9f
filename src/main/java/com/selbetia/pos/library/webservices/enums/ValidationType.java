/*
 * Maps numeric validation keys to validation kinds, with None as its own constant at 100002.
 */
package com.selbetia.pos.library.webservices.enums;

public enum ValidationType {
    Generic(100000),
    MinimumAgeRequired(100001),
    None(100002);

    public int key;
    
    private ValidationType(int key){
        this.key = key;
    }

    /**
     * Unmatched keys return null, so a null result is distinct from the None constant.
     */
    public static ValidationType fromKey(int key){
        for(ValidationType type : ValidationType.values()){
            if(type.key == key){
                return type;
            }
        }
        return null;
    }
}
