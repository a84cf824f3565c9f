package com.norvivan.payments.host.transit.webservices;

/**
 * <p>
 * TransitLogInCallbacks is the Interface class for Log In Callbacks
 * </p>
 */
public interface TransitLogInCallbacks {

    //region Methods

    /**
     * <p>
     * onLogInSuccess method will get called as a callback upon successful Log In.
     * </p>
     */
    void onLogInSuccess();

    /**
     * <p>
     * onLogInFailure method will get called as a callback upon failed Log In.
     * </p>
     */
    void onLogInFailure();

    //endregion

}
