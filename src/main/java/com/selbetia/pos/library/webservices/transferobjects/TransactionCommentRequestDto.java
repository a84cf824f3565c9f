/*
 * Wraps a single free-text comment as a JSON object with one key, Comments, for a transaction
 * comment request.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class TransactionCommentRequestDto extends BaseDto
{
    @SerializedName("Comments")
    private String mComments;

    public String getComments()
    {
        return mComments;
    }

    public void setComments(String comments)
    {
        this.mComments = comments;
    }
}
