/*
 * Maps numeric unit keys to measurement units; Quantity uses key 1 while the weight units start at
 * 10000.
 */
package com.selbetia.pos.library.webservices.enums;

public enum UnitOfMeasurementType {
    Quantity(1),
    Pound(10000),
    Ounce(10001),
    Gram(10002),
    kilograms(10003);

    public int key;

    private UnitOfMeasurementType(int key){
        this.key = key;
    }

    /**
     * Returns null when no unit holds the key, for example fromKey(0).
     */
    public static UnitOfMeasurementType fromKey(int key){
        for(UnitOfMeasurementType type: UnitOfMeasurementType.values()){
            if(type.key == key){
                return type;
            }
        }
        return null;
    }
}
