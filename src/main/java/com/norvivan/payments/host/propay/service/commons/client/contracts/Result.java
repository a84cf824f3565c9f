package com.norvivan.payments.host.propay.service.commons.client.contracts;

/**
 * The result block of a ProPay service response: 0 means success, any other code an error the
 * message describes.
 */
public class Result {

    private int ResultCode;
    private String ResultMessage;

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }
}
