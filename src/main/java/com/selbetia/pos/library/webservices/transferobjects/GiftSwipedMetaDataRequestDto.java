/*
 * Adds a metadata Type to the swiped gift-card request while keeping its two construction modes.
 * The no-argument form stores values already encrypted, and the PublicKey form sets up fresh keys
 * so the inherited setters encrypt whatever they receive.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;

import java.security.PublicKey;

public class GiftSwipedMetaDataRequestDto extends GiftSwipedRequestDto {

    @SerializedName("Type")
    private GiftCardMetaDataType mType;

    public GiftSwipedMetaDataRequestDto() {
        super();
        mIsAlreadyEncrypted = true;
    }

    public GiftSwipedMetaDataRequestDto(PublicKey pPublicKey) throws Exception {
        super();
        initEncryptionData(pPublicKey);
        mIsAlreadyEncrypted = false;
    }

    public GiftCardMetaDataType getType() {
        return mType;
    }

    public void setType(GiftCardMetaDataType pType) {
        mType = pType;
    }

}
