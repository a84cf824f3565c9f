/*
 * Response base that holds an optional Result and exposes its code.
 */
package com.norvivan.payments.host.propay.service.commons.client.contracts;

public class BaseResponse {
    private Result Result;

    /**
     * A missing Result yields -1, the same value as ResultCodes.ERROR_CONNECTION_EXCEPTION.
     */
    public int getResultCode(){
        return null != this.Result ? this.Result.getResultCode() : -1;
    }

    public Result getResult() {
        return Result;
    }

    public void setResult(Result result) {
        this.Result = result;
    }
}
