package com.selbetia.pos.helpers.wallet;

import com.selbetia.pos.device.ComponentIntents;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands queued eWallet tender actions to the wallet flavor's helper, looked up by name as
 * FlavorHelperBridge does. The helper's reply text is returned as is: an empty reply is a
 * refusal, and null (no reply, or no wallet helper in this build) is retried by the caller.
 */
public class WalletBridge extends ComponentIntents {

    private static final String logTag = WalletBridge.class.getName();

    public static String debitWallet(TxDbTender tender) {
        return invoke("debitWallet", tender);
    }

    public static String creditWallet(TxDbTender tender) {
        return invoke("creditWallet", tender);
    }

    private static String invoke(String methodName, TxDbTender tender) {
        try {
            Class helperClass = classForName("com.selbetia.pos.scholastic.utils.ScholasticHelper");
            if (helperClass != null) {
                Method method = helperClass.getMethod(methodName, TxDbTender.class);
                return (String) method.invoke(helperClass.newInstance(), tender);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return null;
    }
}
