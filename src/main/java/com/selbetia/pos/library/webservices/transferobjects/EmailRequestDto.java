/*
 * Wraps a single email address for a JSON body under the Email key, with no format check; an unset
 * address stays null.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class EmailRequestDto extends BaseDto {

    //region Properties
    @SerializedName("Email")
    private String mEmail;
    //endregion

    //region Getter/Setter Methods
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
    //endregion

}
