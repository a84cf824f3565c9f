/*
 * Holds a device's type and name, with Gson reading and writing the fields under the JSON names
 * DeviceTypeId and Name.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DeviceType;

public class AccountDeviceDto extends BaseDto {

    /**
     * How a DeviceTypeId value becomes a DeviceType depends on Gson's handling of that enum.
     */
    @SerializedName("DeviceTypeId")
    private DeviceType mDeviceType;

    @SerializedName("Name")
    private String mName;

    public DeviceType getDeviceType(){
        return mDeviceType;
    }

    public void setDeviceType(DeviceType type){
        mDeviceType = type;
    }

    public String getName(){
        return mName;
    }

    public void setName(String name){
        mName = name;
    }

}
