/*
 * Parses a manual-item tax response that may be either a bare JSON array of tax entries or a JSON
 * object. An array fills this instance's list through Gson and returns this instance. An object
 * goes to the base class parser, and whatever that returns is passed back to the caller.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class ManualItemTaxListResponseDto extends BaseDto
{
    /**
     * Carries no SerializedName key and is filled by the array branch of fromJson below.
     */
    private List<ProductTaxResponseDto> mManualItemTaxes;
        public List<ProductTaxResponseDto> getManualItemTaxes() { return mManualItemTaxes; }
        public void setManualItemTaxes(List<ProductTaxResponseDto> manualItemTaxes) { mManualItemTaxes = manualItemTaxes; }

    @Override
    public BaseDto fromJson(String json)
    {
        // Starts as this so that the array branch and any caught exception both return this
        // instance, never null.
        BaseDto dto = this;

        try
        {
            // If we're a json array, handle it correctly
            if(new JSONTokener(json).nextValue() instanceof JSONArray)
            {
                Type moduleListType = new TypeToken<List<ProductTaxResponseDto>>(){}.getType();
                mManualItemTaxes = GsonHelper.createGson().fromJson(json, moduleListType);
            }
            // else do the normal base dto logic
            else
            {
                dto =  super.fromJson(json);
            }
        }
        catch(Exception e)
        {
            // Errors from the tokenizer or Gson are logged and swallowed, and the list keeps
            // whatever value it had before the call.
            PosLogger.logException(e);
        }

        return dto;
    }
}
