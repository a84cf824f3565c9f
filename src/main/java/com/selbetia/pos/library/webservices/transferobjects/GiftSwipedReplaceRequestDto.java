/*
 * Pairs two swiped gift-card requests, sent as OldCard and NewCard, to describe a card
 * replacement. Each side is a complete GiftSwipedRequestDto, so each carries its own encrypted key
 * and IV when built with a public key, and the two sides need not use the same mode.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class GiftSwipedReplaceRequestDto extends BaseDto {

    @SerializedName("OldCard")
    private GiftSwipedRequestDto mOldCardRequest;
    @SerializedName("NewCard")
    private GiftSwipedRequestDto mNewCardRequest;

    public GiftSwipedReplaceRequestDto() {
        super();
    }

    public GiftSwipedRequestDto getOldCardRequest() {
        return mOldCardRequest;
    }

    public void setOldCardRequest(GiftSwipedRequestDto pOldCardRequest) {
        mOldCardRequest = pOldCardRequest;
    }

    public GiftSwipedRequestDto getNewCardRequest() {
        return mNewCardRequest;
    }

    public void setNewCardRequest(GiftSwipedRequestDto pNewCardRequest) {
        mNewCardRequest = pNewCardRequest;
    }

}
