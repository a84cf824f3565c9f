/*
 * Forwards flavor-specific point-of-sale behavior to an optional helper class that is looked up by
 * name at runtime, so the shared code compiles and runs whether or not that class is in the build.
 * Apart from the Intent builders, each public method resolves the class, finds a public method by
 * name and exact parameter types, creates a fresh instance through the no-argument constructor and
 * invokes it, casting any result back to the expected type. When the class is absent, or one of
 * the four caught reflective exception types is thrown, the method returns a fixed default; on the
 * exception path it also logs the throwable. The Intent builders instead pass a fully qualified
 * activity name string to the inherited createIntent.
 */
package com.selbetia.pos.device.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.device.ComponentIntents;
import com.selbetia.pos.device.ComponentMarker;
import com.selbetia.pos.domainobjects.CustomTenderPaymentMethod;
import com.selbetia.pos.domainobjects.FlavorPaymentMethod;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.FairType;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no helper instance is kept: each bridge call builds a new helper
 * object and drops it on return. Any state the helper needs across calls, such as a tax-exempt
 * number set by one call and read by another, therefore cannot live in the helper's instance
 * fields.
 */
public class FlavorHelperBridge extends ComponentIntents {
    // region Variables

    private static final String logTag = FlavorHelperBridge.class.getName();

    // endregion Variables

    // region Helper Instantiation Methods

    /**
     * Looks up the flavor helper class by name; null when it is not part of the build.
     */
    private static Class getFlavorHelperClass() {
        // The class is named by a string resolved at runtime. If that class is renamed or moved
        // and this string is not updated, every bridge method behaves as if the helper were
        // absent. Each then returns its default, and the absent path logs nothing.
        return classForName("com.selbetia.pos.scholastic.utils.ScholasticHelper");
    }

    /**
     * Fire-and-forget launch with no return value. Callers cannot tell whether the helper ran, was
     * absent or failed, so nothing after this call should assume a screen was started.
     */
    public static void startFindEWalletActivity(FragmentActivity activityCompat) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                // Reflective lookup by name and exact parameter types. The helper must declare a
                // public method with this name taking exactly one parameter of type FragmentActivity, or a
                // NoSuchMethodException is logged and nothing happens.
                Method method = helperClass.getMethod("startFindEWalletActivity", FragmentActivity.class);
                // newInstance needs a public no-argument constructor on the helper. A missing
                // constructor raises InstantiationException and an inaccessible one raises
                // IllegalAccessException, and both are caught below like a missing method.
                Object object = helperClass.newInstance();
                // An exception thrown inside the helper method arrives wrapped in
                // InvocationTargetException. It is logged here instead of reaching the caller, so
                // helper failures never interrupt the calling screen through this path.
                method.invoke(object, activityCompat);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            // Logging replaces any rethrow. The same four exception types are caught in every
            // bridge method, so a change to the catch list has to be repeated in each one to keep
            // them consistent.
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Same lookup-instantiate-invoke sequence as startFindEWalletActivity, but against a
     * separately named helper method. The two names are resolved independently, so a helper that
     * declares only one of them leaves the other call as a logged no-op.
     */
    public static void startFindEWalletActivityForResult(FragmentActivity activityCompat) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("startFindEWalletActivityForResult", FragmentActivity.class);
                Object object = helperClass.newInstance();
                method.invoke(object, activityCompat);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * getMethod matches the primitive long parameters by long.class, so the helper must declare
     * totalWalletAmount and balance as primitive long, not Long. invoke boxes both values into
     * Long objects and unboxes them again for the actual call.
     */
    public static void startCheckoutEWalletDialogFragment(FragmentActivity activityCompat, String email, BigDecimal taxRate, long totalWalletAmount, long balance, ComponentMarker packageMarker) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                // All six parameter types must match the helper's declaration exactly and in this
                // order. Swapping String and BigDecimal, or adding a parameter on either side,
                // produces NoSuchMethodException, which is logged, and no dialog is shown.
                Method method = helperClass.getMethod("startCheckoutEWalletDialogFragment", FragmentActivity.class, String.class, BigDecimal.class, long.class, long.class, ComponentMarker.class);
                Object object = helperClass.newInstance();
                method.invoke(object, activityCompat, email, taxRate, totalWalletAmount, balance, packageMarker);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Takes no arguments, so whatever cart the helper writes to must be reached by the helper on
     * its own. Without the helper this call does nothing at all.
     */
    public static void writeRevenueLevelMetaDataToCart() {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("writeRevenueLevelMetaDataToCart");
                Object object = helperClass.newInstance();
                method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Returns null, not an empty string, when the helper is absent or fails. Callers must
     * null-check the result before using it, unlike getTaxExemptNumber, whose default is an empty
     * string.
     */
    public static String getReferenceNumber() {
        String referenceNumber = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getReferenceNumber");
                Object object = helperClass.newInstance();
                // A null result from the helper passes this cast unchanged. ClassCastException is
                // not among the caught types, so a non-String result would reach the caller rather
                // than being logged.
                referenceNumber = (String) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return referenceNumber;
    }

    /**
     * Starts from a freshly constructed CartBehavior so callers get a usable object even without
     * the helper. When the helper runs, its return value replaces this default entirely rather
     * than being merged into it.
     */
    public static CartBehavior getCartBehavior() {
        CartBehavior cartBehavior = new CartBehavior();
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getCartBehavior");
                Object object = helperClass.newInstance();
                cartBehavior = (CartBehavior) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return cartBehavior;
    }

    /**
     * Returns null when there is no helper or the call fails. This differs from the two
     * removal-list methods further down, which default to an empty list.
     */
    public static Map<String, String> getBatchMetaData() {
        Map<String, String> data = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getBatchMetaData");
                Object object = helperClass.newInstance();
                // The helper's value must be a HashMap or a subclass of it for this cast to pass.
                // Because of erasure, key and value types are not checked here, so a wrongly typed
                // entry would only fail later, where it is read as a String.
                data = (HashMap<String, String>) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return data;
    }

    /**
     * Null default. Element types go unchecked for the same erasure reason as in getBatchMetaData,
     * so the helper alone is responsible for putting only Strings in the list.
     */
    public static List<String> getCustomTerminalRequestData() {
        List<String> data = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getCustomTerminalRequestData");
                Object object = helperClass.newInstance();
                data = (List<String>) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return data;
    }

    /**
     * Calls into the flavor helper (if present) to sort the items for the receipt.
     * Without the helper, the cart's current list is returned as is.
     */
    public static List<CartObject> applyReceiptItemSort(Cart cart) {
        // Stays null if a caught reflective failure occurs after the class was found. In that case
        // the caller receives null rather than the cart's list, so callers should handle both
        // shapes.
        List<CartObject> sortedCartObjects = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("applyReceiptItemSort", Cart.class);
                Object object = helperClass.newInstance();
                sortedCartObjects = (List<CartObject>) method.invoke(object, cart);
            } else {
                // With no helper there is no sorting: the order returned is whatever
                // getCartObjects provides.
                sortedCartObjects = cart.getCartObjects();
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return sortedCartObjects;
    }

    /**
     * Acts on the given cart in place through the helper and returns nothing. Without the helper
     * the cart is left exactly as passed in.
     */
    public static void removeAutomaticallyAppliedCartObjects(Cart cart) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("removeAutomaticallyAppliedCartObjects", Cart.class);
                Object object = helperClass.newInstance();
                method.invoke(object, cart);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Follows the same in-place pattern as removeAutomaticallyAppliedCartObjects. The two calls
     * are independent lookups, so a caller that needs both removals must make both calls.
     */
    public static void removePromotions(Cart cart) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("removePromotions", Cart.class);
                Object object = helperClass.newInstance();
                method.invoke(object, cart);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Both the helper-absent path and the caught-failure path build a list from the cart's items.
     * Only the helper's own return value, which is passed through as is, can make this method
     * return something other than such a list.
     */
    public static List<CartObject> parseCartItemListForPromotionApplication(Cart cart) {
        List<CartObject> groupedCartObjectsWithoutPromotions = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("parseCartItemListForPromotionApplication", Cart.class);
                Object object = helperClass.newInstance();
                groupedCartObjectsWithoutPromotions = (List<CartObject>) method.invoke(object, cart);
            } else {
                // The ArrayList copy constructor yields a separate list, so callers can add or
                // remove entries without altering the collection that getItems returned. The
                // CartObject elements themselves are shared with it.
                groupedCartObjectsWithoutPromotions = new ArrayList<>(cart.getItems());
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
            // Repeats the fallback after logging, so a helper failure still yields the items
            // ungrouped. For example, a cart with three items gives a three-element list in
            // getItems order.
            groupedCartObjectsWithoutPromotions = new ArrayList<>(cart.getItems());
        }
        return groupedCartObjectsWithoutPromotions;
    }

    /**
     * The public name differs from the helper's method name, cacheProductTaxes. The string passed
     * to getMethod, not this bridge's name, is what the helper must declare.
     */
    public static boolean shouldCacheProductTaxes() {
        boolean cacheProductTaxes = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("cacheProductTaxes");
                Object object = helperClass.newInstance();
                // The Boolean cast is followed by auto-unboxing to boolean. The helper may declare
                // either a boolean or a Boolean return type, since invoke boxes a primitive result
                // before it comes back here.
                cacheProductTaxes = (Boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return cacheProductTaxes;
    }

    /**
     * Returns null when the helper is absent or fails. Callers that treat null and an empty list
     * differently must check for null first.
     */
    public static List<FlavorPaymentMethod> getFlavorPaymentMethods(Context context) {
        List<FlavorPaymentMethod> flavorPaymentMethods = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getFlavorPaymentMethods", Context.class);
                Object object = helperClass.newInstance();
                flavorPaymentMethods = (List<FlavorPaymentMethod>) method.invoke(object, context);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return flavorPaymentMethods;
    }

    /**
     * Void call: any balance the helper determines must be recorded through the passed cart or
     * payment method, since nothing is returned here. The context is forwarded so the helper can
     * use it.
     */
    public static void determineScholasticDollarRemainingBalance(Context context, Cart cart, FlavorPaymentMethod flavorPaymentMethod) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("determineScholasticDollarRemainingBalance", Context.class, Cart.class, FlavorPaymentMethod.class);
                Object object = helperClass.newInstance();
                method.invoke(object, context, cart, flavorPaymentMethod);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * paidAmount is forwarded unchanged. Whether an entry is added or an existing one edited is
     * decided inside the helper, and without the helper the cart is untouched.
     */
    public static void addOrEditFlavorPaymentMethod(Context context, Cart cart, FlavorPaymentMethod flavorPaymentMethod, BigDecimal paidAmount) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("addOrEditFlavorPaymentMethod", Context.class, Cart.class, FlavorPaymentMethod.class, BigDecimal.class);
                Object object = helperClass.newInstance();
                method.invoke(object, context, cart, flavorPaymentMethod, paidAmount);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Removes through the helper in place. Absence or a caught failure leaves the cart's payment
     * methods as they were.
     */
    public static void removeFlavorPaymentMethods(Cart cart) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("removeFlavorPaymentMethods", Cart.class);
                Object object = helperClass.newInstance();
                method.invoke(object, cart);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * The default is an empty list, so callers can iterate the result without a null check when
     * the helper is missing or throws. The helper's result replaces this list as returned.
     */
    public static List<CartObject> getObjectsForFlavorMethodRemoval(Cart cart) {
        List<CartObject> objectsToRemove = new ArrayList<>();
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getObjectsForFlavorMethodRemoval", Cart.class);
                Object object = helperClass.newInstance();
                objectsToRemove = (List<CartObject>) method.invoke(object, cart);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return objectsToRemove;
    }

    /**
     * Uses the same empty-list default as getObjectsForFlavorMethodRemoval. The custom tender
     * response is forwarded alongside the cart without being inspected here.
     */
    public static List<CartObject> getObjectsForCustomTenderRemoval(Cart cart, CustomTenderResponseDto customTenderResponse) {
        List<CartObject> objectsToRemove = new ArrayList<>();
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getObjectsForCustomTenderRemoval", Cart.class, CustomTenderResponseDto.class);
                Object object = helperClass.newInstance();
                objectsToRemove = (List<CartObject>) method.invoke(object, cart, customTenderResponse);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return objectsToRemove;
    }

    /**
     * Defaults to BigDecimal.ONE, so without the helper every cart object reports a quantity of
     * one. Three cart objects would each return 1 and add up to 3, whatever their contents.
     */
    public static BigDecimal getItemQuantity(CartObject cartObject) {
        BigDecimal quantity = BigDecimal.ONE;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getItemQuantity", CartObject.class);
                Object object = helperClass.newInstance();
                // The helper may supply a quantity other than one. Its BigDecimal replaces the
                // default as returned, null included.
                quantity = (BigDecimal) method.invoke(object, cartObject);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return quantity;
    }

    /**
     * The default is built before the helper is tried, by wrapping the given response with
     * setCustomTender. It is discarded when the helper returns a value, and it is kept when the
     * helper is absent or a caught failure occurs.
     */
    public static CustomTenderPaymentMethod getCustomTenderPaymentMethod(Context context, CustomTenderResponseDto customTenderResponse) {
        CustomTenderPaymentMethod customTenderPaymentMethod = new CustomTenderPaymentMethod().setCustomTender(customTenderResponse);
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getCustomTenderPaymentMethod", Context.class, CustomTenderResponseDto.class);
                Object object = helperClass.newInstance();
                customTenderPaymentMethod = (CustomTenderPaymentMethod) method.invoke(object, context, customTenderResponse);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return customTenderPaymentMethod;
    }

    /**
     * The false default hides the option unless the helper exists and explicitly returns true.
     */
    public static boolean showFindEWalletOption() {
        boolean showFindEWalletButton = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("showFindEWalletOption");
                Object object = helperClass.newInstance();
                showFindEWalletButton = (Boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return showFindEWalletButton;
    }

    /**
     * -1 serves as the default id when the helper is absent or fails. invoke returns an Integer,
     * which the int cast unboxes.
     */
    public static int getScholasticDollarsDiscountId() {
        int dollarsDiscountId = -1;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getScholasticDollarsDiscountId");
                Object object = helperClass.newInstance();
                dollarsDiscountId = (int) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return dollarsDiscountId;
    }

    /**
     * The default here is 0, unlike the -1 used by the id lookups. A caller cannot tell from a
     * returned 0 alone whether the helper supplied it.
     */
    public static int getOrderTypeSchoolIndex() {
        int schoolOrderType = 0;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getOrderTypeSchoolIndex");
                Object object = helperClass.newInstance();
                schoolOrderType = (int) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return schoolOrderType;
    }

    /**
     * Without the helper every product is reported as not matching. The product is forwarded
     * without a null check, so any null handling rests with the helper.
     */
    public static boolean isAllForBooksProduct(ProductResponseDto product) {
        boolean isAfbProduct = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isAllForBooksProduct", ProductResponseDto.class);
                Object object = helperClass.newInstance();
                isAfbProduct = (boolean) method.invoke(object, product);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isAfbProduct;
    }

    /**
     * FairType.Regular is the fallback. Code that branches on fair type therefore takes the
     * Regular path whenever the helper is unavailable.
     */
    public static FairType getFairType() {
        FairType fairType = FairType.Regular;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getFairType");
                Object object = helperClass.newInstance();
                fairType = (FairType) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return fairType;
    }

    /**
     * Reports false without the helper or on a caught failure.
     */
    public static boolean isUserBFC() {
        boolean isBFCUser = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isUserBFC");
                Object object = helperClass.newInstance();
                isBFCUser = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isBFCUser;
    }

    /**
     * Reports false without the helper, so any check gated on this result stays closed in builds
     * that lack the helper.
     */
    public static boolean isUserAdmin() {
        boolean isAdmin = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isUserAdmin");
                Object object = helperClass.newInstance();
                isAdmin = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isAdmin;
    }

    /**
     * A false default means the configuration counts as not accepted whenever the helper cannot
     * answer.
     */
    public static boolean isFairConfigurationAccepted() {
        boolean fairConfigurationAccepted = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isFairConfigurationAccepted");
                Object object = helperClass.newInstance();
                fairConfigurationAccepted = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return fairConfigurationAccepted;
    }

    /**
     * Also false by default, so without the helper the fair counts as not provisioned.
     */
    public static boolean isFairProvisioned() {
        boolean isFairProvisioned = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isFairProvisioned");
                Object object = helperClass.newInstance();
                isFairProvisioned = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isFairProvisioned;
    }

    /**
     * False by default: an interrupted close is reported only when the helper says so.
     */
    public static boolean isFairCloseInterrupted() {
        boolean isFairCloseInterrupted = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isFairCloseInterrupted");
                Object object = helperClass.newInstance();
                isFairCloseInterrupted = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isFairCloseInterrupted;
    }

    /**
     * Long.TYPE is the same Class object as long.class, so the helper must take a primitive long.
     * transIdBase is boxed by invoke and unboxed for the call.
     */
    public static void calculateScholasticTotalsAndSetCurrentRevenueLevel(long transIdBase) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("calculateScholasticTotalsAndSetCurrentRevenueLevel", Long.TYPE);
                Object object = helperClass.newInstance();
                method.invoke(object, transIdBase);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Without the helper this returns false for any cart, including one holding a product that
     * isAllForBooksProduct would match if the helper were present.
     */
    public static boolean cartHasAllForBooksProduct(Cart cart) {
        boolean hasAfbProduct = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("cartHasAllForBooksProduct", Cart.class);
                Object object = helperClass.newInstance();
                hasAfbProduct = (boolean) method.invoke(object, cart);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return hasAfbProduct;
    }

    public static int getBogoPromotionId() {
        // -1 default, the same as getScholasticDollarsDiscountId.
        int bogoPromotionId = -1;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                // Takes no arguments. The id comes only from the helper, with no cart or context
                // passed in.
                Method method = helperClass.getMethod("getBogoPromotionId");
                Object object = helperClass.newInstance();
                bogoPromotionId = (int) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return bogoPromotionId;
    }

    /**
     * Returns null when the product cannot be obtained, so callers must handle a missing product
     * before adding it anywhere.
     */
    public static ProductResponseDto getAllForBooksProduct(Context context) {
        ProductResponseDto afbProduct = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getAllForBooksProduct", Context.class);
                Object object = helperClass.newInstance();
                afbProduct = (ProductResponseDto) method.invoke(object, context);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return afbProduct;
    }

    /**
     * BigDecimal.ZERO is the default, so any tax computed from this rate without the helper comes
     * out as zero. For example, 0 × 10.00 gives 0.
     */
    public static BigDecimal getTaxRate() {
        BigDecimal taxRate = BigDecimal.ZERO;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getTaxRate");
                Object object = helperClass.newInstance();
                taxRate = (BigDecimal) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return taxRate;
    }

    /**
     * Forwards both the context and the stored tender. The false default treats every tender as
     * not an offline prepaid card when the helper is unavailable.
     */
    public static boolean isOfflinePrepaidCard(Context context, TxDbTender tender) {
        boolean isOfflinePrepaidCard = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isOfflinePrepaidCard", Context.class, TxDbTender.class);
                Object object = helperClass.newInstance();
                isOfflinePrepaidCard = (boolean) method.invoke(object, context, tender);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isOfflinePrepaidCard;
    }

    /**
     * Takes no arguments, so the answer depends only on whatever the helper keeps outside its
     * instances. The default is false.
     */
    public static boolean isOfflinePrepaidCardVoidOperation() {
        boolean isOfflinePrepaidCardVoidOperation = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isOfflinePrepaidCardVoidOperation");
                Object object = helperClass.newInstance();
                isOfflinePrepaidCardVoidOperation = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isOfflinePrepaidCardVoidOperation;
    }

    /**
     * Returns the helper's message, or null when the helper is absent or fails. A null here cannot
     * be told apart from a helper that itself returned null.
     */
    public static String debitWallet(TxDbTender tender) {
        String debitMessage = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("debitWallet", TxDbTender.class);
                Object object = helperClass.newInstance();
                debitMessage = (String) method.invoke(object, tender);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return debitMessage;
    }

    /**
     * Mirrors debitWallet with the same null default and the same inability to tell absence from a
     * null message.
     */
    public static String creditWallet(TxDbTender tender) {
        String creditMessage = null;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("creditWallet", TxDbTender.class);
                Object object = helperClass.newInstance();
                creditMessage = (String) method.invoke(object, tender);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return creditMessage;
    }

    /**
     * Runs on a fresh helper instance like every call here. It can therefore only reset state the
     * helper keeps outside its instances.
     */
    public static void cleanupVariables() {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("cleanupVariables");
                Object object = helperClass.newInstance();
                method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Both listeners are passed through untouched. Without the helper no dialog appears, and
     * neither listener is ever called by this path.
     */
    public static void showOfflinePrepaidCardDialog(FragmentActivity activityCompat, TxDbTender tender, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener emailReceiptListener) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("showOfflinePrepaidCardDialog", FragmentActivity.class, TxDbTender.class, DialogInterface.OnClickListener.class, DialogInterface.OnClickListener.class);
                Object object = helperClass.newInstance();
                method.invoke(object, activityCompat, tender, listener, emailReceiptListener);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Lets the helper change the given transaction item in place. Without the helper the item is
     * sent on unchanged.
     */
    public static void updateManualItemRequest(TransactionItemDto transactionItem) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("updateManualItemRequest", TransactionItemDto.class);
                Object object = helperClass.newInstance();
                method.invoke(object, transactionItem);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    // region Intent Helper Methods

    public static Intent createEndOfFairTotalsIntent(FragmentActivity activityCompat) {
        // Only builds the Intent, and starting it is left to the caller. The activity is named by
        // a string, so this class holds no compile-time reference to it.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.EndOfFairTotalsActivity");
    }

    public static Intent createEndOfFairTransactionUploadIntent(FragmentActivity activityCompat) {
        // Same string-based pattern as createEndOfFairTotalsIntent. A renamed activity must be
        // updated in this string by hand.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.EndOfFairTransactionUploadActivity");
    }

    public static Intent createOneTimePasswordIntent(FragmentActivity activityCompat) {
        // Names the target activity by string, as the other Intent builders do.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.OneTimePasswordActivity");
    }

    public static Intent createFairProvisioningIntent(FragmentActivity activityCompat) {
        // String-named target, as in the other builders. The caller decides how and whether to
        // start the Intent.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.FairProvisioningActivity");
    }

    public static Intent createFairConfirmationMainIntent(FragmentActivity activityCompat) {
        // Follows the same pattern, with no reflection or exception handling of its own.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.FairConfirmationMainActivity");
    }

    public static Intent createFairCustomerSelectionIntent(FragmentActivity activityCompat) {
        // String-named activity, built through the inherited createIntent.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.FairCustomerSelectionActivity");
    }

    public static Intent createFairInfoIntent(FragmentActivity activityCompat) {
        // Same pattern as the builders above.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.FairInfoActivity");
    }

    public static Intent createFairRegistrationBarcodeIntent(FragmentActivity activityCompat) {
        // String-named target, resolved only by createIntent.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.FairRegistrationBarcodeActivity");
    }

    public static Intent createReportIntent(FragmentActivity activityCompat) {
        // Last of the Intent builders. Like the others, it returns whatever createIntent produces
        // for this name.
        return createIntent(activityCompat, "com.selbetia.pos.scholastic.ui.activity.ReportActivity");
    }

    // endregion Intent Helper Methods

    public static void setTaxExemptNumber() {
        // Takes no arguments and returns nothing, so the helper must obtain and store the number
        // itself. Without the helper nothing changes, and getTaxExemptNumber keeps returning an
        // empty string.
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("setTaxExemptNumber");
                Object object = helperClass.newInstance();
                method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * The public name has an "is" prefix, but the helper's method is
     * automaticallyMarkSaleTaxExempt. The getMethod string is what must match.
     */
    public static boolean isAutomaticallyMarkSaleTaxExempt() {
        boolean isTaxExempt = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("automaticallyMarkSaleTaxExempt");
                Object object = helperClass.newInstance();
                isTaxExempt = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isTaxExempt;
    }

    /**
     * Looked up with boolean.class, so the helper parameter must be primitive boolean, not
     * Boolean. The argument is boxed by invoke and unboxed for the call.
     */
    public static void updateTaxExemptState(boolean isTaxExempt) {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("updateTaxExemptState", boolean.class);
                Object object = helperClass.newInstance();
                method.invoke(object, isTaxExempt);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Without the helper, or on a caught failure, no calculation task is terminated.
     */
    public static void terminateCalculationTask() {
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("terminateCalculationTask");
                Object object = helperClass.newInstance();
                method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
    }

    /**
     * Defaults to an empty string rather than null, unlike getReferenceNumber, so string methods
     * can be called on the result when the helper is absent. A null from the helper still passes
     * through.
     */
    public static String getTaxExemptNumber() {
        String taxExemptNumber = "";
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getTaxExemptNumber");
                Object object = helperClass.newInstance();
                taxExemptNumber = (String) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return taxExemptNumber;
    }

    /**
     * Uses the same empty-string default as getTaxExemptNumber.
     */
    public static String getWalletVoucherResponseKey() {
        String walletVoucherResponseKey = "";
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("getWalletVoucherResponseKey");
                Object object = helperClass.newInstance();
                walletVoucherResponseKey = (String) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return walletVoucherResponseKey;
    }

    /**
     * False unless the helper returns true, so without it the admin launch button stays disabled.
     */
    public static boolean isEnableLaunchButtonAdmin() {
        boolean enableLaunchButtonAdmin = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isEnableLaunchButtonAdmin");
                Object object = helperClass.newInstance();
                enableLaunchButtonAdmin = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return enableLaunchButtonAdmin;
    }

    /**
     * Same false default as isEnableLaunchButtonAdmin, applied to the reporting button.
     */
    public static boolean isEnableLaunchButtonReporting() {
        boolean enableLaunchButtonReporting = false;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isEnableLaunchButtonReporting");
                Object object = helperClass.newInstance();
                enableLaunchButtonReporting = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return enableLaunchButtonReporting;
    }

    // Defaults to 'true' when the helper is absent or fails

    public static boolean isAllForBooksDonationPromptEnabled() {
        // This is the only boolean bridge here that defaults to true; every other one defaults to
        // false. The prompt therefore stays enabled whenever the helper cannot answer.
        boolean isAfbEnabled = true;
        try {
            Class helperClass = getFlavorHelperClass();
            if (helperClass != null) {
                Method method = helperClass.getMethod("isAllForBooksDonationPromptEnabled");
                Object object = helperClass.newInstance();
                isAfbEnabled = (boolean) method.invoke(object);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            PosLogger.logThrowableWithTag(logTag, e);
        }
        return isAfbEnabled;
    }

    // endregion Helper Instantiation Methods
}
