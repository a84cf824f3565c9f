package com.norvivan.payments.host.propay.constants;

/**
 * Class representing the gateway application ids for Android transactions.
 * */
public final class ProPayGatewayApplicationId {

    /***
     * ApplicationId for EMV transactions on BBPOS readers.
     */   
    public static final String ANDROID_BBPOS_EMV = "B400";

    /***
     * ApplicationId for EMV transactions on Moby readers.
     */   
    public static final String ANDROID_MOBY_EMV = "B401";
    
    /***
     * ApplicationId for non-EMV transactions.
     */
    public static final String ANDROID_NON_EMV = "B250";
}
