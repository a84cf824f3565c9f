/*
 * Request body holding only an Integer Id under the JSON key Id; the wrapper type lets the id stay
 * null when unset.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class GenericRequestDto extends BaseDto {
    @SerializedName("Id")
    private Integer mId;

    public GenericRequestDto() {
        super();
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer pId) {
        mId = pId;
    }
}
