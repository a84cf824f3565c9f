/*
 * Lists the outcomes of opening the card reader, each tied to an integer code.
 */
package com.pos.device.legacy;

enum OpenDeviceResult{
    OPEN_DEVICE_AUDIO_RECORDFAILED(2),
    OPEN_DEVICE_AUDIO_TRACK_FAILED(1),
    OPEN_DEVICE_FAILED(-1),
    OPEN_DEVICE_FAILED_2(-2),
    OPEN_DEVICE_FAILED_3(-3),
    OPEN_DEVICE_SHAKE_FAILED(3),
    OPEN_DEVICE_SUCCESS(0),
    UNKNOWN(99);


    private final int code;

    private OpenDeviceResult(int code){
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    /**
     * Scans the values in order, e.g. 3 gives OPEN_DEVICE_SHAKE_FAILED, and a code not listed,
     * such as 5, gives UNKNOWN.
     */
    static OpenDeviceResult fromCode(final int code){
        OpenDeviceResult[] values = values();
        for(final OpenDeviceResult value: values ){
            if (code == value.getCode()){
                return value;
            }
        }
        return UNKNOWN;
    }

}
