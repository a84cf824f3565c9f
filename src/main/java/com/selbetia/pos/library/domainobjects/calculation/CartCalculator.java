/*
 * Computes the money totals for one transaction from the objects in a cart. Items and discounts
 * are sorted and split into lists. Item-level discounts and then order-level discounts are spread
 * over their associated items in proportion to each item's total. Each tax is then applied to its
 * associated items. Rounding drift at every stage is repaired by moving single pennies. The
 * resulting subtotal, discount, tax, fee, due and grand totals are written onto the transaction.
 * In refund mode, which comes from the cart behavior, amounts already recorded on items and
 * tenders are read back instead of recomputed, and signs are flipped. A shared CalculationLogger
 * builds verbose tables during a call and prints and resets them at its end.
 */
package com.selbetia.pos.library.domainobjects.calculation;

import android.text.TextUtils;

import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.logging.CallerInfo;
import com.selbetia.pos.library.utils.logging.Logger2;
import com.selbetia.pos.library.webservices.enums.DiscountMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds one transaction, its tax list and its behavior flags. Each call to calculateItemTotals
 * mutates the cart objects, discounts, taxes, tenders and transaction reachable from them.
 */
public class CartCalculator
{
    /**
     * Tag used by logEvent; the final summary log in loggerCalculationComplete passes the same
     * text as a literal.
     */
    private static final String TAG = "CartCalculator";

    /**
     * Receives every computed total at the end of calculateItemTotals, and supplies the tax-exempt
     * number and the tip total read during it.
     */
    private final TxDbTransaction mTransaction;
    /**
     * May be null, in which case the whole tax stage is skipped and the tax total stays zero; each
     * CartTax in it has its amounts overwritten on every call.
     */
    private final List<CartTax> mCartTaxes;
    /**
     * Decides refund versus sale arithmetic throughout; isCalculatingRefund is called on it from
     * the first loop onward, so it must be non-null.
     */
    private final CartBehavior mCartBehavior;

    /**
     * Stores the three references as given; no list is copied, so later changes by the caller are
     * seen by the next calculation.
     */
    public CartCalculator( TxDbTransaction transaction, List<CartTax> cartTaxes, CartBehavior cartBehaviorObject )
    {
        mTransaction = transaction;
        mCartTaxes = cartTaxes;
        mCartBehavior = cartBehaviorObject;
    }

    /**
     * Runs the whole pipeline in a fixed order: classify objects, item discounts, order discounts,
     * taxes, totals. Each stage reads what the previous one recorded on the items. It is
     * synchronized so two calls on one calculator cannot interleave their writes to the shared
     * logger, the tax objects or the transaction.
     */
    public synchronized void calculateItemTotals( CalculatedCart calculatedCart )
    {
        // We take the list of ALL CartObjects -- products, discounts, ext. -- and disseminated them
        // into appropriate individual lists that we can later deal with
        Collections.sort( calculatedCart.getCartObjects() );
        // The sort above uses CartObject's natural ordering, which fixes the order discounts are
        // applied and which items receive penny adjustments first. These three sums use the
        // pre-discount total with modifiers, and itemSubtotal always equals discountable plus
        // nondiscountable.
        BigDecimal itemSubtotal = BigDecimal.ZERO;
        BigDecimal discountableSubtotal = BigDecimal.ZERO;
        BigDecimal nondiscountableSubtotal = BigDecimal.ZERO;
        // Only items land here; order discounts and taxes look up their associated items in this
        // list rather than in the full cart.
        List<CartObject> cartItems = new ArrayList<CartObject>();
        List<CartObject> cartDiscountObjectsAtOrderLevel = new ArrayList<CartObject>();
        List<CartObject> cartDiscountObjectsAtItemLevel = new ArrayList<CartObject>();
        // Rebuilt from scratch on each call so repeated calculations never accumulate duplicate
        // gift card entries.
        calculatedCart.setGiftCardObjects( new ArrayList<CartObject>() );
        for ( CartObject cartObject : calculatedCart.getCartObjects() )
        {
            if ( cartObject.isItem() )
            {
                // In a sale the item's discount and tax association lists are cleared because the
                // stages below rebuild them with add calls. In a refund they are kept, since every
                // refund path reads the previously recorded amounts back out of them by index.
                if ( !mCartBehavior.isCalculatingRefund() )
                {
                    cartObject.getCartItem().setAssociatedDiscountNumbers( null );
                    cartObject.getCartItem().setAssociatedDiscountAmounts( null );
                    cartObject.getCartItem().setAssociatedItemTaxNumbers( null );
                    cartObject.getCartItem().setAssociatedItemTaxAmounts( null );
                }
                cartItems.add( cartObject );
                // Pre-discount price including modifiers; discounts are accounted for separately
                // through itemLevelDiscountAmount.
                BigDecimal productTotal = cartObject.getCartItem().getAdjustedTotalWithModifiers();
                itemSubtotal = itemSubtotal.add( productTotal );
                // Splitting here lets order discounts later include or exclude non-discountable
                // items without another pass.
                if ( cartObject.getCartItem().isDiscountable() )
                {
                    discountableSubtotal = discountableSubtotal.add( productTotal );
                }
                else
                {
                    nondiscountableSubtotal = nondiscountableSubtotal.add( productTotal );
                }
                // Gift card items are still counted in the subtotals above; they are only
                // additionally collected for the caller.
                if ( cartObject.getCartItem().isGiftCard() )
                {
                    calculatedCart.getGiftCardObjects().add( cartObject );
                }
            }
            else if ( cartObject.getCartDiscount().getLevelType() != null )
            {
                // Any non-item object is read as a discount, so getCartDiscount must be non-null
                // for it; discounts with no level type were skipped by the test above and take no
                // part in any total. The per-item amount list is cleared because it is refilled by
                // add calls below.
                cartObject.getCartDiscount().setAssociatedItemDiscountAmounts( null );
                // Item and Bundle discounts share the item-level path; a level type other than
                // these three lands in neither list and is ignored.
                switch ( cartObject.getCartDiscount().getLevelType() )
                {
                    case Item:
                    case Bundle:
                        cartDiscountObjectsAtItemLevel.add( cartObject );
                        break;
                    case Order:
                        cartDiscountObjectsAtOrderLevel.add( cartObject );
                        break;
                }
            }
        }
        // === Start of Item Discount Calculations ===
        if ( cartDiscountObjectsAtItemLevel.size() > 0 || cartDiscountObjectsAtOrderLevel.size() > 0 )
        {
            // The discount table header is only started when there is at least one discount to log
            // as a row.
            loggerConfigureDiscounts();
        }
        // Each item-level discount first fixes a target amount, then splits it across its
        // associated items, then pennies are moved until the split sums to the target.
        for ( CartObject cartObject : cartDiscountObjectsAtItemLevel )
        {
            CartDiscount itemDiscount = cartObject.getCartDiscount();

            // Collects the items named by the discount; targetSubtotal is their combined total
            // after modifiers and discounts, and quantityRequired their combined quantity, used
            // only by the ItemPrice type.
            List<CartObject> associatedItems = new ArrayList<CartObject>();
            BigDecimal itemDiscountCalculatedAmount = BigDecimal.ZERO;
            BigDecimal amountDiscountedThisProduct = BigDecimal.ZERO;
            BigDecimal targetSubtotal = BigDecimal.ZERO;
            BigDecimal quantityRequired = BigDecimal.ZERO;
            for ( long associatedItemNumber : itemDiscount.getAssociatedItemNumbers() )
            {
                for ( CartObject cartObject2 : calculatedCart.getCartObjects() )
                {
                    // Matches on object number and stops at the first hit; an associated number
                    // with no matching item is skipped without error.
                    if ( cartObject2.isItem() && cartObject2.getObjectNumber() == associatedItemNumber )
                    {
                        associatedItems.add( cartObject2 );
                        targetSubtotal = targetSubtotal.add( cartObject2.getCartItem().getAdjustedTotalWithModifiersAndDiscounts() );
                        quantityRequired = quantityRequired.add( cartObject2.getCartItem().getQuantity() );
                        break;
                    }
                }
            }
            // Only filled in refund mode: the sum of what each associated item recorded for this
            // discount, so a refund returns exactly what was given.
            BigDecimal priorExpectedDiscountAmount = BigDecimal.ZERO;
            if ( mCartBehavior.isCalculatingRefund() )
            {
                for ( CartObject cartObject2 : associatedItems )
                {
                    CartItem cartItem2 = cartObject2.getCartItem();
                    // Refund mode relies on the item's discount numbers and amounts being non-null
                    // parallel lists, as left by the earlier sale calculation that this call did
                    // not clear.
                    for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem2.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                    {
                        if ( itemDiscount.getDiscountNumber() == cartItem2.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) )
                        {
                            priorExpectedDiscountAmount = priorExpectedDiscountAmount.add( cartItem2.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex ) );
                            break;
                        }
                    }
                }
            }
            // Turns the discount definition into one target amount, amountDiscountedThisProduct,
            // that all associated items together should receive.
            switch ( itemDiscount.getType() )
            {
                case Amount:
                case Percentage:
                case SpecialPricing:
                    // A fixed amount wins over a percentage. A percentage of 0.10 on a target of
                    // 25.00 gives 2.50. If neither is set the calculated amount stays zero.
                    if ( itemDiscount.getSetAmount() != null )
                    {
                        itemDiscountCalculatedAmount = itemDiscount.getSetAmount();
                    }
                    else if ( itemDiscount.getSetPercentage() != null )
                    {
                        itemDiscountCalculatedAmount = CurrencyFormatter.roundMoney( itemDiscount.getSetPercentage().multiply( targetSubtotal ) );
                    }
                    // A refund keeps the amount the items already recorded, ignoring the current
                    // definition.
                    if ( mCartBehavior.isCalculatingRefund() ) // keeps refund at expected value
                    {
                        amountDiscountedThisProduct = priorExpectedDiscountAmount;
                    }
                    else
                    {
                        // Don't allow discounts to go negative or add to the total
                        if ( targetSubtotal.compareTo( BigDecimal.ZERO ) <= 0 )
                        {
                            // A zero or negative base gives no discount, and a discount larger
                            // than the base is capped at it: a fixed 30.00 on items totaling 25.00
                            // gives 25.00.
                            amountDiscountedThisProduct = BigDecimal.ZERO;
                        }
                        else if ( itemDiscountCalculatedAmount.compareTo( targetSubtotal ) > 0 )
                        {
                            amountDiscountedThisProduct = targetSubtotal;
                        }
                        else
                        {
                            amountDiscountedThisProduct = itemDiscountCalculatedAmount;
                        }
                    }
                    break;
                // TotalPrice sets the combined price of the items: the discount is the current
                // total minus the set amount.
                case TotalPrice:
                    if ( mCartBehavior.isCalculatingRefund() ) // keeps refund at expected value
                    {
                        amountDiscountedThisProduct = priorExpectedDiscountAmount;
                    }
                    else
                    {
                        // Items totaling 12.00 with a set total of 10.00 give 2.00; a set total of
                        // 15.00 would give -3.00, which the helper floors to zero.
                        amountDiscountedThisProduct = getExpectedTotalForSetPriceTypes( targetSubtotal.subtract( itemDiscount.getSetAmount() ) );
                    }
                    break;
                // ItemPrice sets a price per unit, so the set amount is multiplied by the combined
                // quantity before subtracting.
                case ItemPrice:
                    if ( mCartBehavior.isCalculatingRefund() ) // keeps refund at expected value
                    {
                        amountDiscountedThisProduct = priorExpectedDiscountAmount;
                    }
                    else
                    {
                        // Three units totaling 9.00 at a set price of 2.50 give 9.00 - 7.50 =
                        // 1.50.
                        amountDiscountedThisProduct = getExpectedTotalForSetPriceTypes( targetSubtotal.subtract( itemDiscount.getSetAmount().multiply( quantityRequired ) ) );
                    }
                    break;
                // Any other type uses itemDiscountCalculatedAmount, which is still zero at this
                // point, so it allocates nothing.
                default:
                    amountDiscountedThisProduct = itemDiscountCalculatedAmount;
            }
            // From here itemDiscountCalculatedAmount is the target that the per-item shares must
            // sum to.
            itemDiscountCalculatedAmount = amountDiscountedThisProduct;

            // This saved value is what the discount's own amount is set to after balancing,
            // negated in a sale, because itemDiscountCalculatedAmount is overwritten by the
            // balancing step.
            BigDecimal totalExpectedDiscountAmount = itemDiscountCalculatedAmount; // We'll keep the original value as a reference, which would be the expected amount (plus or minus rounding)

            // Sum of the per-item shares actually recorded, compared against the target to find
            // rounding drift.
            BigDecimal runningDiscountAmount = BigDecimal.ZERO;

            // Splits the target across the associated items in the order they were collected.
            for ( CartObject cartObject2 : associatedItems )
            {
                amountDiscountedThisProduct = BigDecimal.ZERO;
                BigDecimal priorDiscountThisProduct = BigDecimal.ZERO;
                // Each item's share is based on its total after modifiers and discounts, the same
                // measure that built targetSubtotal, so shares are proportional.
                BigDecimal itemTotal = cartObject2.getCartItem().getAdjustedTotalWithModifiersAndDiscounts();

                if ( mCartBehavior.isCalculatingRefund() )
                {
                    // In a refund, only zero or negative item totals are kept, and the recorded
                    // share for this discount is looked up by discount number.
                    itemTotal = itemTotal.compareTo( BigDecimal.ZERO ) > 0 ? BigDecimal.ZERO : itemTotal;
                    for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartObject2.getCartItem().getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                    {
                        if ( cartObject2.getCartItem().getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == itemDiscount.getDiscountNumber() )
                        {
                            priorDiscountThisProduct = cartObject2.getCartItem().getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex );
                            break;
                        }
                    }
                }
                else if ( itemTotal.compareTo( BigDecimal.ZERO ) < 0 )
                {
                    // A negative item total is treated as zero so it takes no share of a sale
                    // discount.
                    itemTotal = BigDecimal.ZERO;
                }
                // Shares are only computed in a sale with a positive base; otherwise the item gets
                // priorDiscountThisProduct, the recorded amount in a refund and zero in a sale.
                if ( !mCartBehavior.isCalculatingRefund() && targetSubtotal.compareTo( BigDecimal.ZERO ) > 0 )
                {
                    switch ( itemDiscount.getType() )
                    {
                        case ItemPrice:
                            // ItemPrice is computed per item: a 2-unit item totaling 8.00 with a
                            // set price of 3.00 gets 8.00 - 6.00 = 2.00.
                            amountDiscountedThisProduct = itemTotal.subtract( itemDiscount.getSetAmount().multiply( cartObject2.getCartItem().getQuantity() ) );
                            // Within this sale-only branch, a zero or negative difference, where
                            // the set price is not below the current price, falls back to the
                            // prior amount, which is zero here.
                            if ( mCartBehavior.isCalculatingRefund() ? amountDiscountedThisProduct.compareTo( BigDecimal.ZERO ) >= 0 : amountDiscountedThisProduct.compareTo( BigDecimal.ZERO ) <= 0 ) // make sure our return value doesn't exceed the original set price (ie, no discounts on the return, only price increases)
                            {
                                amountDiscountedThisProduct = priorDiscountThisProduct;
                            }
                            break;
                        default:
                            // The share is the item's fraction of the base, divided at the
                            // currency scale, times the target, rounded to money. Items of 10.00
                            // and 30.00 sharing a 4.00 discount get 1.00 and 3.00. Three 10.00
                            // items sharing 1.00 get 0.33 each with ordinary rounding, summing to
                            // 0.99, and the missing cent is restored by balancing below.
                            amountDiscountedThisProduct = CurrencyFormatter.roundMoney( itemTotal.divide( targetSubtotal, CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode() ).multiply( itemDiscountCalculatedAmount ) );
                            break;
                    }
                }
                else
                {
                    amountDiscountedThisProduct = priorDiscountThisProduct;
                }
                // Increment in case little bits need penny balancing later
                runningDiscountAmount = runningDiscountAmount.add( amountDiscountedThisProduct );

                // In a sale the item records the share as a negative amount, keyed by the
                // discount's object number. A refund leaves the item's lists as they are because
                // they already hold these values.
                if ( !mCartBehavior.isCalculatingRefund() )
                {
                    cartObject2.getCartItem().addAssociatedDiscountNumber( cartObject.getObjectNumber() );
                    cartObject2.getCartItem().addAssociatedDiscountAmount( amountDiscountedThisProduct.negate() );
                }
                // The discount keeps its own per-item list; sale shares are negated to match the
                // item side, while refund amounts were read from the items and already carry that
                // sign.
                itemDiscount.addAssociatedItemDiscountAmount( !mCartBehavior.isCalculatingRefund() ? amountDiscountedThisProduct.negate() : amountDiscountedThisProduct );

            }

            // === Penny Balancing ===
            // In a perfect world there will always be enough pennies to compensate
            // for any extra pennies introduced by rounding at the item-level.
            // To keep things simple, we'll just take the first N items
            // and increment/decrement, where N is the exact number of
            // pennies needed to match the final discount target amount.

            if ( runningDiscountAmount.compareTo( itemDiscountCalculatedAmount ) != 0 )
            {
                // Our discount was off by just a bit due to rounding.  Let's balance it using the first few pennies, this is a much simpler task than rounding hurdles would otherwise allow
                boolean decrement = false;
                // The gap is the target minus the rounded sum of shares. For a target of 1.00 and
                // shares summing to 0.99 the gap is 0.01.
                itemDiscountCalculatedAmount = itemDiscountCalculatedAmount.subtract( CurrencyFormatter.roundMoney( runningDiscountAmount ) );
                // intValueExact throws ArithmeticException if the gap is not a whole number of
                // cents or does not fit in an int; a gap of 0.01 gives 1.
                int totalPenniesNeeded = itemDiscountCalculatedAmount.multiply( new BigDecimal( "100" ) ).intValueExact(); // Using intValueExact instead of intValue prevents us from accepting non-whole Decimal values.
                // In a sale a negative count means the shares overshot the target, so pennies are
                // taken back; in a refund the signs run the other way.
                if ( mCartBehavior.isCalculatingRefund() ? totalPenniesNeeded > 0 : totalPenniesNeeded < 0 )
                {
                    decrement = true;
                }
                // From here the count is a magnitude; the direction lives in decrement.
                totalPenniesNeeded = Math.abs( totalPenniesNeeded );
                // Reversing makes decrements start from the last items, while increments start
                // from the first.
                if ( decrement )
                {
                    // The item order and the discount's three parallel lists are reversed together
                    // so they stay in step with one another; they stay reversed on the discount
                    // after this call.
                    Collections.reverse( associatedItems );
                    Collections.reverse( itemDiscount.getAssociatedItemDiscountAmounts() );
                    Collections.reverse( itemDiscount.getAssociatedItemDiscountNumbers() );
                    Collections.reverse( itemDiscount.getAssociatedItemNumbers() );
                }
                // Recorded sale amounts are negative, so adding -0.01 makes an item's discount one
                // cent larger: -0.33 becomes -0.34. Subtracting it when decrementing turns -0.34
                // back into -0.33. Refunds use +0.01.
                BigDecimal pennyIncrementer = new BigDecimal( "0.01" ).negate();
                if ( mCartBehavior.isCalculatingRefund() )
                {
                    pennyIncrementer = pennyIncrementer.negate();
                }
                // Each matching entry absorbs one penny; if more pennies are needed than there are
                // matching entries, the loops end with the remainder left in place.
                boolean balanced = false;
                for ( CartObject cartObject2 : associatedItems )
                {
                    CartItem cartItem = cartObject2.getCartItem();
                    for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                    {
                        // Finds this item's entry for the current discount by the object number it
                        // was recorded under in the allocation loop.
                        if ( cartItem.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == cartObject.getObjectNumber() )
                        {
                            BigDecimal newValue = cartItem.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex );
                            // The item's recorded share moves one cent in the chosen direction.
                            cartItem.getAssociatedDiscountAmounts().set( associatedDiscountNumbersIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                            for ( int associatedDiscountAmountsIndex = 0; associatedDiscountAmountsIndex < itemDiscount.getAssociatedItemNumbers().size(); associatedDiscountAmountsIndex++ )
                            {
                                if ( itemDiscount.getAssociatedItemNumbers().get( associatedDiscountAmountsIndex ) == cartItem.getItemNumber() )
                                {
                                    // The same new value is mirrored into the discount's list at
                                    // the position whose associated item number equals the item's
                                    // number, so both sides agree.
                                    itemDiscount.getAssociatedItemDiscountAmounts().set( associatedDiscountAmountsIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                                    break;
                                }
                            }

                            // One penny consumed per adjusted entry.
                            totalPenniesNeeded = totalPenniesNeeded - 1;
                        }
                        // Checked after every entry so balancing stops as soon as the gap is
                        // closed.
                        if ( totalPenniesNeeded == 0 )
                        {
                            balanced = true;
                            break;
                        }
                    }
                    if ( balanced )
                    {
                        break;
                    }
                }
            }
            // Set the discount object's amount value
            itemDiscount.setAmount( mCartBehavior.isCalculatingRefund() ? totalExpectedDiscountAmount : totalExpectedDiscountAmount.negate() );
        }

        // === Cumulative Item Level Discounts ===
        BigDecimal itemLevelDiscountAmount = BigDecimal.ZERO;
        // Sums the item-level discount amounts, which are negative in a sale, into one figure
        // later reused as the overall discount total.
        for ( CartObject cartObject : cartDiscountObjectsAtItemLevel )
        {
            itemLevelDiscountAmount = itemLevelDiscountAmount.add( cartObject.getCartDiscount().getAmount() );
            loggerAddRow( cartObject.getCartDiscount() );
        }
        // === Start of Order Discount Calculations ===
        // First get the dollar figure we will subtract from based on whether or not an order level discount is ignoring the discountable policy.
        BigDecimal discountEligableSubtotal = discountableSubtotal.add( itemLevelDiscountAmount );
        // The base for order discounts is the discountable subtotal plus the negative item-level
        // discounts: 50.00 discountable with 5.00 off at item level leaves 45.00. If any single
        // order discount ignores the discountable policy, non-discountable items join the base for
        // all order discounts.
        boolean ignoresDiscountablePolicy = containsIgnoresDiscountablePolicy( cartDiscountObjectsAtOrderLevel );
        if ( ignoresDiscountablePolicy )
        {
            discountEligableSubtotal = discountEligableSubtotal.add( nondiscountableSubtotal );
        }
        // The ternary binds looser than the OR, so in a sale the block runs when the base is
        // positive or when any order discount exists. In a refund it runs only when the base is
        // zero or negative.
        if ( mCartBehavior.isCalculatingRefund() ? discountEligableSubtotal.compareTo( BigDecimal.ZERO ) <= 0 : discountEligableSubtotal.compareTo( BigDecimal.ZERO ) > 0 || cartDiscountObjectsAtOrderLevel.size() > 0 )
        {
            logEvent( "Original runningSubtotal : " + discountEligableSubtotal );
            if ( cartDiscountObjectsAtOrderLevel.size() > 0 && mCartBehavior != null && mCartBehavior.getCartObjectComparator() != null && mCartBehavior.getCurrentRevenueLevelRate() != null && mCartBehavior.isOnlyUseRevenueIfManualDiscountsPresent() )
            {
                boolean containsManualDiscounts = containsManualDiscounts( calculatedCart.getCartObjects() );
                if ( !containsManualDiscounts )
                {
                }
            }
            // Order discounts are applied in sorted order, each against the base left by the
            // previous one, so percentages compound: 10% then 10% on 100.00 gives 10.00 and then
            // 9.00.
            for ( CartObject cartObject : cartDiscountObjectsAtOrderLevel )
            {
                // orderDiscountAmountThisPass sums the per-item shares;
                // totalDiscountAmountThisPass is the whole discount stored on the discount and on
                // tenders.
                BigDecimal orderDiscountAmountThisPass = BigDecimal.ZERO;
                BigDecimal totalDiscountAmountThisPass = BigDecimal.ZERO;
                BigDecimal discountAmountThatShouldApply = BigDecimal.ZERO;
                List<CartObject> associatedItems = new ArrayList<CartObject>();
                CartDiscount orderDiscount = cartObject.getCartDiscount();
                if ( !mCartBehavior.isCalculatingRefund() )
                {
                }
                // Looks up the associated items in the item list by object number, taking the
                // first match and skipping unknown numbers.
                for ( long associatedItemNumber : orderDiscount.getAssociatedItemNumbers() )
                {
                    for ( CartObject cartObject2 : cartItems )
                    {
                        if ( cartObject2.getObjectNumber() == associatedItemNumber )
                        {
                            associatedItems.add( cartObject2 );
                            break;
                        }
                    }
                }
                BigDecimal amountDiscountedThisProduct = BigDecimal.ZERO;
                // The refund target is rebuilt from the items' recorded amounts, matched by
                // discount number.
                if ( mCartBehavior.isCalculatingRefund() )  // if calculating a return, start from the amounts already recorded on the items
                {
                    for ( CartObject cartObject2 : associatedItems )
                    {
                        CartItem cartItem2 = cartObject2.getCartItem();
                        for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem2.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                        {
                            if ( orderDiscount.getDiscountNumber() == cartItem2.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) )
                            {
                                discountAmountThatShouldApply = discountAmountThatShouldApply.add( cartItem2.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex ) );
                                break;
                            }
                        }
                    }
                }
                if ( !mCartBehavior.isCalculatingRefund() )
                {
                    // A fixed amount wins and is rounded to money; a percentage is applied to the
                    // current remaining base, rounded at the intermediate scale and then to money.
                    if ( orderDiscount.getSetAmount() != null )
                    {
                        discountAmountThatShouldApply = CurrencyFormatter.roundMoney( orderDiscount.getSetAmount() );
                    }
                    else if ( orderDiscount.getSetPercentage() != null )
                    {
                        // 0.10 of a 45.00 base gives 4.50.
                        discountAmountThatShouldApply = CurrencyFormatter.roundMoney( CurrencyFormatter.roundIntermediate( orderDiscount.getSetPercentage().multiply( discountEligableSubtotal ) ) );
                    }
                    else
                    {
                        // amountDiscountedThisProduct is still zero here, so such a discount
                        // allocates nothing.
                        discountAmountThatShouldApply = amountDiscountedThisProduct;
                        logEvent( "Discount has neither a SetAmount or SetPercentage!" );
                    }
                }

                // Caps the discount at the remaining base: a fixed 20.00 on 15.00 eligible becomes
                // 15.00. In a refund the comparison is reversed because the amounts are negative.
                if ( mCartBehavior.isCalculatingRefund() ? discountAmountThatShouldApply.compareTo( discountEligableSubtotal ) < 0 : discountAmountThatShouldApply.compareTo( discountEligableSubtotal ) > 0 ) // make sure after calculating percentage we didn't exceed the total we should be discounting from.
                {
                    discountAmountThatShouldApply = discountEligableSubtotal;
                }

                logEvent( "Discount Name : " + orderDiscount.getName() + " // discountCalculatedAmount : " + discountAmountThatShouldApply );
                // Splits the discount across the associated items. In a sale the denominator is
                // the whole remaining base, not just these items' sum.
                for ( int index = 0; index < associatedItems.size(); index++ )
                {
                    amountDiscountedThisProduct = BigDecimal.ZERO;
                    CartItem cartItem2 = associatedItems.get( index ).getCartItem();
                    // A refund reuses the amount each item recorded for this discount, matched by
                    // discount number.
                    if ( mCartBehavior.isCalculatingRefund() ) // if calculating a return, reuse the amount already recorded on the item
                    {
                        for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem2.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                        {
                            if ( cartItem2.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == orderDiscount.getDiscountNumber() )
                            {
                                amountDiscountedThisProduct = cartItem2.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex );
                                break;
                            }
                        }
                    }
                    else if ( discountEligableSubtotal.compareTo( BigDecimal.ZERO ) > 0 )
                    {
                        BigDecimal itemTotal = cartItem2.getAdjustedTotalWithModifiersAndDiscounts();
                        // Share is the item total over the remaining base at currency scale, times
                        // the discount: items of 10.00 and 30.00 with a 40.00 base and a 4.00
                        // discount get 1.00 and 3.00.
                        amountDiscountedThisProduct = itemTotal.divide( discountEligableSubtotal, CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode() ).multiply( discountAmountThatShouldApply );
                        // Each share is rounded on its own, which is where the penny drift
                        // corrected below comes from.
                        amountDiscountedThisProduct = CurrencyFormatter.roundMoney( amountDiscountedThisProduct );
                    }
                    // Add to running total
                    orderDiscountAmountThisPass = orderDiscountAmountThisPass.add( amountDiscountedThisProduct );
                    // As at item level, sale shares are stored negated on the item under the
                    // discount's object number, while a refund leaves the item lists untouched.
                    if ( !mCartBehavior.isCalculatingRefund() )
                    {
                        cartItem2.addAssociatedDiscountNumber( cartObject.getObjectNumber() );
                        cartItem2.addAssociatedDiscountAmount( amountDiscountedThisProduct.negate() );
                    }
                    // The discount's own per-item list is negated in a sale and taken as recorded
                    // in a refund.
                    orderDiscount.addAssociatedItemDiscountAmount( !mCartBehavior.isCalculatingRefund() ? amountDiscountedThisProduct.negate() : amountDiscountedThisProduct );
                    logEvent( "Discount Name : " + orderDiscount.getName() + " // Product Name : " + associatedItems.get( index ).getCartItem().getTitle() + " // discountAmountThisPass : " + amountDiscountedThisProduct );
                }
                // Update the running subtotal
                discountEligableSubtotal = discountEligableSubtotal.subtract( discountAmountThatShouldApply );
                // The base shrinks only after every share is computed, so all items of this
                // discount share the same denominator. The remainder becomes the base for the next
                // order discount.
                totalDiscountAmountThisPass = discountAmountThatShouldApply;
                logEvent( "Discount Name : " + orderDiscount.getName() + " // Updated runningSubtotal : " + discountEligableSubtotal );
                // Penny Balancing
                if ( orderDiscountAmountThisPass.compareTo( discountAmountThatShouldApply ) != 0 ) // The discountable total for all of the items should match the order discount amount that should be applied
                {
                    logEvent( "Order Level Discount Penny Balancing // Summed Discount Total : " + orderDiscountAmountThisPass + " // Expected Discount Total: " + discountAmountThatShouldApply );
                    // The gap in cents between the intended discount and the rounded sum of
                    // shares; intValueExact throws if it is fractional or too large for an int.
                    int totalPenniesNeeded = discountAmountThatShouldApply.subtract( CurrencyFormatter.roundMoney( orderDiscountAmountThisPass ) ).multiply( new BigDecimal( "100" ) ).intValueExact(); // Using intValueExact instead of intValue prevents us from accepting non-whole Decimal values.
                    boolean decrement = false;
                    // As at item level, a negative sale gap means the shares overshot, so pennies
                    // are taken back from the end of the list.
                    if ( mCartBehavior.isCalculatingRefund() ? totalPenniesNeeded > 0 : totalPenniesNeeded < 0 )
                    {
                        decrement = true;
                    }
                    totalPenniesNeeded = Math.abs( totalPenniesNeeded );
                    // Logging
                    if ( isVerboseLoggingEnabled() )
                    {
                        logEvent( "Order Level Discount Penny Balancing //  Original Values" );
                        for ( int index = 0; index < associatedItems.size(); index++ )
                        {
                            CartItem cartItem = associatedItems.get( index ).getCartItem();
                            for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                            {
                                if ( cartItem.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == cartObject.getObjectNumber() )
                                {
                                    logEvent( "Discount Name : " + orderDiscount.getName() + " // Values Total : " + cartItem.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex ) );
                                    break;
                                }
                            }
                        }
                    }
                    // The items and the discount's parallel lists are reversed together so
                    // decrements hit the last items first; the discount's lists remain reversed
                    // afterwards.
                    if ( decrement )
                    {
                        Collections.reverse( associatedItems );
                        Collections.reverse( orderDiscount.getAssociatedItemDiscountAmounts() );
                        Collections.reverse( orderDiscount.getAssociatedItemDiscountNumbers() );
                        Collections.reverse( orderDiscount.getAssociatedItemNumbers() );
                        // Logging
                        if ( isVerboseLoggingEnabled() )
                        {
                            logEvent( "Order Level Discount Penny Balancing //  Reversed Values" );
                            for ( int index = 0; index < associatedItems.size(); index++ )
                            {
                                CartItem cartItem = associatedItems.get( index ).getCartItem();
                                for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                                {
                                    if ( cartItem.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == cartObject.getObjectNumber() )
                                    {
                                        logEvent( "Discount Name : " + orderDiscount.getName() + " // Values Total : " + cartItem.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex ) );
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Adding -0.01 makes a negative recorded sale discount one cent larger;
                    // subtracting it when decrementing makes it one cent smaller.
                    BigDecimal pennyIncrementer = new BigDecimal( "0.01" ).negate();
                    if ( mCartBehavior.isCalculatingRefund() )
                    {
                        pennyIncrementer = pennyIncrementer.negate();
                    }
                    // Balancing walks the items in order, adjusting at most one cent per matching
                    // entry until the count reaches zero.
                    boolean balanced = false;
                    for ( CartObject cartObject2 : associatedItems )
                    {
                        CartItem cartItem = cartObject2.getCartItem();
                        for ( int associatedDiscountNumbersIndex = 0; associatedDiscountNumbersIndex < cartItem.getAssociatedDiscountNumbers().size(); associatedDiscountNumbersIndex++ )
                        {
                            if ( cartItem.getAssociatedDiscountNumbers().get( associatedDiscountNumbersIndex ) == cartObject.getObjectNumber() )
                            {
                                BigDecimal newValue = cartItem.getAssociatedDiscountAmounts().get( associatedDiscountNumbersIndex );
                                // Increments always apply. A decrement only applies if the result
                                // stays zero or below, so an entry at 0.00 is not pushed to +0.01
                                // and the penny moves on to the next item.
                                if ( !decrement || ( newValue.subtract( pennyIncrementer ).compareTo( BigDecimal.ZERO ) <= 0 ) )
                                {
                                    // The item's share changes by one cent, and the discount's
                                    // matching entry, found by item number, is set to the same
                                    // value.
                                    cartItem.getAssociatedDiscountAmounts().set( associatedDiscountNumbersIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                                    for ( int associatedDiscountAmountsIndex = 0; associatedDiscountAmountsIndex < orderDiscount.getAssociatedItemNumbers().size(); associatedDiscountAmountsIndex++ )
                                    {
                                        if ( orderDiscount.getAssociatedItemNumbers().get( associatedDiscountAmountsIndex ) == cartItem.getItemNumber() )
                                        {
                                            orderDiscount.getAssociatedItemDiscountAmounts().set( associatedDiscountAmountsIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                                            break;
                                        }
                                    }
                                    // Only entries that were actually adjusted consume a penny;
                                    // skipped ones do not.
                                    totalPenniesNeeded = totalPenniesNeeded - 1;
                                }
                                // if new value dips into the negative then move on.
                            }
                            if ( totalPenniesNeeded == 0 )
                            {
                                balanced = true;
                                break;
                            }
                        }
                        if ( balanced )
                        {
                            break;
                        }
                    }
                    // Logging
                    logDiscountItemAssociations( orderDiscount, cartItems );
                }
                // Check to see if this discount is for a payment type
                if ( orderDiscount.getMode() == DiscountMode.PaymentTypeDiscount && orderDiscount.getAssociatedTenderNumbers() != null && calculatedCart.getTenders() != null )
                {
                    // For payment-type discounts, the whole amount is also written to each tender
                    // linked to this discount. It is negated in a sale.
                    for ( TxDbTender tenderItem : calculatedCart.getTenders() )
                    {
                        if ( tenderItem.getAssociatedDiscountNumber() != null )
                        {
                            for ( int associatedTenderNumberIndex = 0; associatedTenderNumberIndex < orderDiscount.getAssociatedTenderNumbers().size(); associatedTenderNumberIndex++ )
                            {
                                if ( tenderItem.getTenderNumber() == orderDiscount.getAssociatedTenderNumbers().get( associatedTenderNumberIndex ) )
                                {
                                    // Uses set, not add, so the discount's tender amount list must
                                    // already be as long as its tender number list.
                                    orderDiscount.getAssociatedTenderDiscountAmounts().set( associatedTenderNumberIndex, !mCartBehavior.isCalculatingRefund() ? totalDiscountAmountThisPass.negate() : totalDiscountAmountThisPass );
                                    for ( int associatedDiscountNumberIndex = 0; associatedDiscountNumberIndex < tenderItem.getAssociatedDiscountNumber().size(); associatedDiscountNumberIndex++ )
                                    {
                                        if ( orderDiscount.getDiscountNumber() == tenderItem.getAssociatedDiscountNumber().get( associatedDiscountNumberIndex ) )
                                        {
                                            // The tender's own amount for this discount is
                                            // overwritten at the position of the matching discount
                                            // number; its amount list must parallel its number
                                            // list.
                                            tenderItem.getAssociatedDiscountAmount().set( associatedDiscountNumberIndex, !mCartBehavior.isCalculatingRefund() ? totalDiscountAmountThisPass.negate() : totalDiscountAmountThisPass );
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Stored negated in a sale, so summing discount amounts later subtracts them from
                // the subtotal.
                orderDiscount.setAmount( !mCartBehavior.isCalculatingRefund() ? totalDiscountAmountThisPass.negate() : totalDiscountAmountThisPass );

                // Logs the discount row after its amount is final.
                loggerAddRow( orderDiscount );
            }
        }
        // === Start of Item Tax Calculations ===
        if ( mCartTaxes != null )
        {
            // Tax rows share one table, so the header is written once before any tax is processed.
            if ( mCartTaxes.size() > 0 )
            {
                loggerConfigureTaxes();
            }
            // Taxes run after all discounts, using each item's total after modifiers and
            // discounts, so discounts reduce the taxable base.
            for ( CartTax cartTax : mCartTaxes )
            {
                // Cleared because the per-item amounts are re-added below on every call.
                cartTax.setAssociatedItemTaxAmounts( null );

                List<CartObject> associatedItems = new ArrayList<CartObject>();
                BigDecimal taxAmountThisPass = BigDecimal.ZERO;
                BigDecimal amountTaxedThisPass = BigDecimal.ZERO;
                BigDecimal targetSubtotal = BigDecimal.ZERO;        // This is the running best guess for what the summed subtotals sum should look like during examined for pennies
                // Collects items and their combined taxable total; the first matching item wins
                // and unknown numbers are skipped.
                for ( long associatedItemNumber : cartTax.getAssociatedItemNumbers() )
                {
                    for ( CartObject cartObject2 : cartItems )
                    {
                        if ( cartObject2.getObjectNumber() == associatedItemNumber )
                        {
                            associatedItems.add( cartObject2 );
                            targetSubtotal = targetSubtotal.add( cartObject2.getCartItem().getAdjustedTotalWithModifiersAndDiscounts() );
                            break;
                        }
                    }
                }
                // Expected tax is computed once on the combined total: a rate of 0.08 on 12.50
                // gives 1.00. Per-item amounts are later balanced to this figure.
                BigDecimal taxCalculatedAmount = CurrencyFormatter.roundMoney( CurrencyFormatter.roundIntermediate( cartTax.getRate().multiply( targetSubtotal ) ) );  // The expected tax value that comes from rounding this tax rate with the given summed item subtotal's
                // A refund discards that figure and sums what the items recorded for this tax
                // instead, so the refunded tax matches what was charged.
                if ( mCartBehavior.isCalculatingRefund() )
                {
                    taxCalculatedAmount = BigDecimal.ZERO;
                    for ( CartObject cartObject2 : associatedItems )
                    {
                        CartItem cartItem2 = cartObject2.getCartItem();
                        // Finds the tax number this tax uses for the item by the item's position
                        // in the tax's item list, then finds that tax number in the item's own tax
                        // list; -1 marks not found.
                        long product_tx = -1;
                        for ( int associatedItemNumbersIndex = 0; associatedItemNumbersIndex < cartTax.getAssociatedItemNumbers().size(); associatedItemNumbersIndex++ )
                        {
                            if ( cartItem2.getItemNumber() == cartTax.getAssociatedItemNumbers().get( associatedItemNumbersIndex ) )
                            {
                                product_tx = cartTax.getAssociatedItemTaxNumbers().get( associatedItemNumbersIndex );
                                break;
                            }
                        }
                        for ( int associatedItemNumbersIndex = 0; associatedItemNumbersIndex < cartItem2.getAssociatedItemTaxNumbers().size(); associatedItemNumbersIndex++ )
                        {
                            if ( cartItem2.getAssociatedItemTaxNumbers().get( associatedItemNumbersIndex ) == product_tx )
                            {
                                taxCalculatedAmount = taxCalculatedAmount.add( cartItem2.getAssociatedItemTaxAmounts().get( associatedItemNumbersIndex ) );
                                break;
                            }
                        }
                    }
                }
                else if ( targetSubtotal.compareTo( BigDecimal.ZERO ) <= 0 )
                {
                    // In a sale, a zero or negative base gives no tax, and tax larger than the
                    // base is capped at the base.
                    taxCalculatedAmount = BigDecimal.ZERO;
                }
                else if ( taxCalculatedAmount.compareTo( targetSubtotal ) > 0 )
                {
                    taxCalculatedAmount = targetSubtotal;
                }
                // Index i also picks the tax number recorded for the item, which assumes the tax's
                // tax numbers line up with the items found.
                for ( int i = 0; i < associatedItems.size(); i++ )
                {
                    CartObject cartObject2 = associatedItems.get( i );
                    amountTaxedThisPass = BigDecimal.ZERO;
                    BigDecimal productTotal = cartObject2.getCartItem().getAdjustedTotalWithModifiersAndDiscounts();
                    if ( mCartBehavior.isCalculatingRefund() ) // if calculating a refund
                    {
                        // As with discounts, a refund keeps only zero or negative item totals and
                        // takes the tax amount previously recorded on the item.
                        productTotal = productTotal.compareTo( BigDecimal.ZERO ) > 0 ? BigDecimal.ZERO : productTotal;
                        long product_tx = -1;
                        for ( int associatedItemNumbersIndex = 0; associatedItemNumbersIndex < cartTax.getAssociatedItemNumbers().size(); associatedItemNumbersIndex++ )
                        {
                            if ( cartObject2.getCartItem().getItemNumber() == cartTax.getAssociatedItemNumbers().get( associatedItemNumbersIndex ) )
                            {
                                product_tx = cartTax.getAssociatedItemTaxNumbers().get( associatedItemNumbersIndex );
                                break;
                            }
                        }
                        for ( int associatedItemNumbersIndex = 0; associatedItemNumbersIndex < cartObject2.getCartItem().getAssociatedItemTaxNumbers().size(); associatedItemNumbersIndex++ )
                        {
                            if ( cartObject2.getCartItem().getAssociatedItemTaxNumbers().get( associatedItemNumbersIndex ) == product_tx )
                            {
                                amountTaxedThisPass = cartObject2.getCartItem().getAssociatedItemTaxAmounts().get( associatedItemNumbersIndex );
                                break;
                            }
                        }
                    }
                    else if ( productTotal.compareTo( BigDecimal.ZERO ) < 0 )
                    {
                        // A negative sale total is taxed as zero.
                        productTotal = BigDecimal.ZERO;
                    }
                    // If we are calculating the refund, then we end up here still but the taxTotal will have to have already been calculated thus we pass along the previously recorded value.
                    // If we aren't then we go ahead and roll as normal.
                    if ( !mCartBehavior.isCalculatingRefund() && targetSubtotal.compareTo( BigDecimal.ZERO ) > 0 )
                    {
                        // Each item is taxed and rounded on its own, so the sum can drift from the
                        // expected figure by a few cents.
                        amountTaxedThisPass = CurrencyFormatter.roundMoney( CurrencyFormatter.roundIntermediate( productTotal.multiply( cartTax.getRate() ) ) );
                    }
                    taxAmountThisPass = taxAmountThisPass.add( amountTaxedThisPass );
                    // In a sale the item records the tax number and a positive amount; unlike
                    // discounts, tax amounts are not negated.
                    if ( !mCartBehavior.isCalculatingRefund() )
                    {
                        cartObject2.getCartItem().addAssociatedItemTaxNumber( cartTax.getAssociatedItemTaxNumbers().get( i ) );
                        cartObject2.getCartItem().addAssociatedItemTaxAmount( amountTaxedThisPass );
                        loggerAddRow( cartObject2.getCartItem() );
                    }
                    // The tax's own per-item list receives the amount in both modes, in item
                    // order.
                    cartTax.addAssociatedItemTaxAmount( amountTaxedThisPass );
                }
                // If per-item rounding gives 0.17 + 0.17 + 0.17 = 0.51 against an expected 0.50,
                // the gap is -1 penny and one cent is taken back.
                if ( taxAmountThisPass.compareTo( taxCalculatedAmount ) != 0 )
                {
                    // Gap in cents between expected tax and the rounded per-item sum;
                    // intValueExact throws if it is fractional or too large for an int.
                    int totalPenniesNeeded = taxCalculatedAmount.subtract( CurrencyFormatter.roundMoney( taxAmountThisPass ) ).multiply( new BigDecimal( "100" ) ).intValueExact(); // Using intValueExact instead of intValue prevents us from accepting non-whole Decimal values.
                    boolean decrement = false;
                    if ( mCartBehavior.isCalculatingRefund() ? totalPenniesNeeded > 0 : totalPenniesNeeded < 0 )
                    {
                        decrement = true;
                    }
                    totalPenniesNeeded = Math.abs( totalPenniesNeeded );
                    if ( decrement )
                    {
                        // Only the item order is reversed here, so decrements start from the last
                        // item; the tax's lists keep their order.
                        Collections.reverse( associatedItems );
                    }
                    // Taxes are positive, so the penny is +0.01 and is subtracted when
                    // decrementing; refunds use -0.01.
                    BigDecimal pennyIncrementer = new BigDecimal( "0.01" );
                    if ( mCartBehavior.isCalculatingRefund() )
                    {
                        pennyIncrementer = pennyIncrementer.negate();
                    }
                    boolean balanced = false;
                    for ( CartObject cartObject2 : associatedItems )
                    {
                        CartItem cartItem = cartObject2.getCartItem();
                        for ( int associatedItemTaxNumbersIndex = 0; associatedItemTaxNumbersIndex < cartItem.getAssociatedItemTaxNumbers().size(); associatedItemTaxNumbersIndex++ )
                        {
                            long taxNumber = cartItem.getAssociatedItemTaxNumbers().get( associatedItemTaxNumbersIndex );
                            // Matches any of the item's tax entries whose number appears in this
                            // tax's tax number list.
                            if ( cartTax.getAssociatedItemTaxNumbers().contains( taxNumber ) )
                            {
                                BigDecimal newValue = cartItem.getAssociatedItemTaxAmounts().get( associatedItemTaxNumbersIndex );
                                cartItem.getAssociatedItemTaxAmounts().set( associatedItemTaxNumbersIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                                // Rows logged during balancing are marked with a prefix so they
                                // can be told apart from the first-pass rows.
                                loggerAddRow( "** ", cartItem );
                                for ( int associatedDiscountAmountsIndex = 0; associatedDiscountAmountsIndex < cartTax.getAssociatedItemNumbers().size(); associatedDiscountAmountsIndex++ )
                                {
                                    if ( cartTax.getAssociatedItemNumbers().get( associatedDiscountAmountsIndex ) == cartItem.getItemNumber() )
                                    {
                                        // Mirrors the new value into the tax's list at the
                                        // position whose item number matches.
                                        cartTax.getAssociatedItemTaxAmounts().set( associatedDiscountAmountsIndex, decrement ? newValue.subtract( pennyIncrementer ) : newValue.add( pennyIncrementer ) );
                                        break;
                                    }
                                }
                                totalPenniesNeeded = totalPenniesNeeded - 1;
                            }
                            if ( totalPenniesNeeded == 0 )
                            {
                                balanced = true;
                                break;
                            }
                        }
                        if ( balanced )
                        {
                            break;
                        }
                    }
                }
                // Set the taxAmount value
                cartTax.setAmount( taxCalculatedAmount );
            }
        }
        // === Start of Total Calculations ===
        BigDecimal taxTotal = BigDecimal.ZERO;
        // Taxes count toward the total only when the transaction's tax-exempt number is null or
        // empty; with an exemption the per-item and per-tax amounts are still computed but
        // excluded.
        if ( mCartTaxes != null && TextUtils.isEmpty( mTransaction.getTaxExemptNumber() ) )
        {
            for ( int i = 0; i < mCartTaxes.size(); i++ )
            {
                taxTotal = taxTotal.add( mCartTaxes.get( i ).getAmount() );
            }
        }
        // Fee amounts are summed as stored; a null fee list contributes zero.
        BigDecimal feeTotal = BigDecimal.ZERO;
        if ( calculatedCart.getCartFees() != null )
        {
            // Fees are taken from the cart, not computed here.
            for ( CartFee cartFee : calculatedCart.getCartFees() )
            {
                feeTotal = feeTotal.add( cartFee.getAmount() );
            }
        }
        // Total up all of the various levels.
        for ( int i = 0; i < cartDiscountObjectsAtOrderLevel.size(); i++ )
        {
            // Order discount amounts join the item-level ones, so from here the variable holds the
            // total of all discounts, negative in a sale.
            itemLevelDiscountAmount = itemLevelDiscountAmount.add( cartDiscountObjectsAtOrderLevel.get( i ).getCartDiscount().getAmount() );
        }
        // 50.00 subtotal, -5.00 discounts, 3.60 tax and no fees give 48.60.
        BigDecimal totalDue = itemSubtotal.add( itemLevelDiscountAmount ).add( taxTotal ).add( feeTotal );
        // A sale never ends with a negative amount due; a refund may.
        if ( !mCartBehavior.isCalculatingRefund() )
        {
            if ( totalDue.compareTo( BigDecimal.ZERO ) < 0 )
            {
                // If discounts exceed everything else, the excess is removed from the discount
                // figure: 10.00 subtotal with -12.00 discounts and no tax gives -2.00, so the
                // amount due becomes 0 and the discount becomes 12.00 - 2.00 = 10.00.
                BigDecimal overage = totalDue.abs();
                totalDue = BigDecimal.ZERO;
                itemLevelDiscountAmount = itemLevelDiscountAmount.abs().subtract( overage );
            }
        }
        // Tips are added only to the grand total, and only when the transaction reports them.
        BigDecimal grandTotal = getTotalTips() != null ? totalDue.add( getTotalTips() ) : totalDue;
        // === Finished with Calculations; Logging Item Details ===
        if ( isVerboseLoggingEnabled() )
        {
            // The item table is printed after all stages so it shows final discount and tax
            // figures.
            loggerConfigureItems();
            for ( CartObject cartObject : calculatedCart.getCartObjects() )
            {
                if ( cartObject.isItem() )
                {
                    loggerAddItemDetailsRow( cartObject.getCartItem() );
                }
            }
        }
        // === Finally, Apply the calculated totals ===
        mTransaction.setSubtotal( itemSubtotal );
        // The discountable subtotal is stored before order discounts and item discounts are
        // applied.
        mTransaction.setDiscountableSubtotal( discountableSubtotal );
        mTransaction.setDiscountAmount( itemLevelDiscountAmount );
        mTransaction.setTotalTax( taxTotal );
        mTransaction.setTotalFees( feeTotal );
        mTransaction.setTotalDue( totalDue );
        mTransaction.setGrandTotal( grandTotal );
        // Must follow the setters because the summary row reads the totals back from the
        // transaction.
        loggerCalculationComplete();
    }

    // ===============================================================================================================================================
    //  TEXT OUTPUT LOGGING
    // ===============================================================================================================================================

    private final CalculationLogger mLogger = new CalculationLogger();

    /**
     * Column widths shared by every logging table: the wider one for identifiers, names and the
     * summary's first two figures, the other for numeric columns.
     */
    private final int mLoggerColumnLargeWidth = 20;

    private final int mLoggerColumnDefaultWidth = 10;

    /**
     * Each loggerConfigure method replaces the columns on the shared mLogger, so rows added
     * afterwards must match the order defined here: id, name, qty, unit, discount, tax.
     */
    private void loggerConfigureTaxes()
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.setColumns( new ArrayList<CalculationLogger.ColumnSpec>()
            {
                {
                    add( new CalculationLogger.ColumnSpec( "Item ID", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Item Name", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Qty", ".1f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Unit", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Discount", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Tax", ".2f", mLoggerColumnDefaultWidth ) );
                }
            } );
            mLogger.addNewline();
            mLogger.addTitle( "[[[     TAXES     ]]]" );
            mLogger.addHeader();
        }
    }

    /**
     * Rows without a prefix are first-pass tax rows.
     */
    private void loggerAddRow( CartItem item )
    {
        loggerAddRow( "", item );
    }

    /**
     * The prefix is prepended to the item number to form the id column.
     */
    private void loggerAddRow( String idPrefix, CartItem item )
    {
        if ( isVerboseLoggingEnabled() )
        {
            // Values are passed in the tax table's column order; nothing is added unless verbose
            // logging is on.
            mLogger.addRow( ( idPrefix + item.getItemNumber() ), item.getTitle(), item.getQuantity(), item.getUnitPrice(), item.getDiscountTotal(),
                            item.getTaxTotal() );
        }
    }

    /**
     * The item table shows the adjusted total with modifiers where the tax table shows the unit
     * price.
     */
    private void loggerConfigureItems()
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.setColumns( new ArrayList<CalculationLogger.ColumnSpec>()
            {
                {
                    add( new CalculationLogger.ColumnSpec( "Item ID", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Item Name", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Qty", ".1f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Adj. Total", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Discount", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Tax", ".2f", mLoggerColumnDefaultWidth ) );
                }
            } );
            mLogger.addNewline();
            mLogger.addTitle( "[[[     ITEMS     ]]]" );
            mLogger.addHeader();
        }
    }

    /**
     * Matches the item table's six columns in order.
     */
    private void loggerAddItemDetailsRow( CartItem item )
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.addRow( item.getItemNumber(), item.getTitle(), item.getQuantity(), item.getAdjustedTotalWithModifiers(), item.getDiscountTotal(),
                            item.getTaxTotal() );
        }
    }

    /**
     * Used for both item-level and order-level discount rows, which are added as each discount's
     * amount is settled.
     */
    private void loggerConfigureDiscounts()
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.setColumns( new ArrayList<CalculationLogger.ColumnSpec>()
            {
                {
                    add( new CalculationLogger.ColumnSpec( "Discount ID", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Name", "s", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Type", "s", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "LevelType", "s", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Mode", "s", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Amount", ".2f", mLoggerColumnDefaultWidth ) );
                }
            } );
            mLogger.addNewline();
            mLogger.addTitle( "[[[   DISCOUNTS   ]]]" );
            mLogger.addHeader();
        }
    }

    /**
     * The amount shown is the one set by setAmount, so this must be called after the discount is
     * finished.
     */
    private void loggerAddRow( CartDiscount discount )
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.addRow( discount.getDiscountNumber(), discount.getName(), discount.getType(), discount.getLevelType(), discount.getMode(),
                            discount.getAmount() );
        }
    }

    /**
     * Writes the final summary row, prints every table built during this call as one CONFIG log
     * entry, and resets the shared logger so the next call starts empty. Nothing is printed when
     * verbose logging is off.
     */
    private void loggerCalculationComplete()
    {
        if ( isVerboseLoggingEnabled() )
        {
            mLogger.setColumns( new ArrayList<CalculationLogger.ColumnSpec>()
            {
                {
                    add( new CalculationLogger.ColumnSpec( "Subtotal", ".2f", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Discountable Sub.", ".2f", mLoggerColumnLargeWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Discount", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Tax", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Total Due", ".2f", mLoggerColumnDefaultWidth ) );
                    add( new CalculationLogger.ColumnSpec( "Grand", ".2f", mLoggerColumnDefaultWidth ) );
                }
            } );
            mLogger.addNewline();
            mLogger.addTitle( "[[[ FINAL SUMMARY ]]]" );
            mLogger.addHeader();
            // Reads back the values just written to the transaction.
            mLogger.addRow( mTransaction.getSubtotal(), mTransaction.getDiscountableSubtotal(), mTransaction.getDiscountAmount(), mTransaction.getTotalTax(),
                            mTransaction.getTotalDue(), mTransaction.getGrandTotal() );
            PosLogger.log( Level.CONFIG, "CartCalculator", mLogger.getOutput() + "\n" );
            // Without this reset, output from one calculation would be repeated in the next.
            mLogger.reset();
        }
    }

    /**
     * Logs each item's final amount for one discount after penny balancing, found by discount
     * number; items whose discount list is null are skipped.
     */
    private void logDiscountItemAssociations( CartDiscount discount, List<CartObject> items )
    {
        if ( isVerboseLoggingEnabled() )
        {
            logEvent( "Order Level Discount Penny Balancing / Balanced Values" );
            for ( int i = 0; i < items.size(); i++ )
            {
                CartItem cartItem = items.get( i ).getCartItem();
                List<Long> associatedDiscountNumbers = cartItem.getAssociatedDiscountNumbers();
                // Null lists can occur, so they are skipped instead of iterated.
                if ( associatedDiscountNumbers != null )
                {
                    for ( int discountIdx = 0; discountIdx < associatedDiscountNumbers.size(); discountIdx++ )
                    {
                        // Only the first entry matching the discount is logged for each item.
                        if ( associatedDiscountNumbers.get( discountIdx ) == discount.getDiscountNumber() )
                        {
                            logEvent( "Discount Name : " + discount.getName() + " / Product Name : " + items.get( i ).getCartItem().getTitle() + " / Balanced Total : " +
                                              cartItem.getAssociatedDiscountAmounts().get( discountIdx ) );
                            break;
                        }
                    }
                }
            }
        }
    }

    // ===============================================================================================================================================
    //  EVENT LOGGING (THESE CHECK THE "VERBOSE LOGGING ENABLED" FLAG)
    // ===============================================================================================================================================

    private void logEvent( String message )
    {
        // Each message is prefixed with the location text returned by
        // CallerInfo.describeCaller(1).
        if ( isVerboseLoggingEnabled() )
        {
            String location = CallerInfo.describeCaller( 1 );
            PosLogger.log( Level.CONFIG, TAG, location + " :: " + message );
        }
    }

    /**
     * Read from the Logger2 singleton on every call, so a change to the flag takes effect on the
     * next log statement.
     */
    private boolean isVerboseLoggingEnabled()
    {
        return Logger2.getInstance().isVerbose();
    }

    /**
     * True as soon as one order discount ignores the discountable policy; an empty list gives
     * false. One such discount widens the base for every order discount.
     */
    private boolean containsIgnoresDiscountablePolicy( List<CartObject> orderDiscountList )
    {
        boolean containsIgnoresDiscountablePolicy = false;
        for ( CartObject object : orderDiscountList )
        {
            if ( object.getCartDiscount().ignoresDiscountablePolicy() )
            {
                containsIgnoresDiscountablePolicy = true;
                break;
            }
        }
        return containsIgnoresDiscountablePolicy;
    }

    /**
     * Passes through the transaction's number.
     */
    public long getTransactionNumber()
    {
        return mTransaction.getTransactionNumber();
    }

    /**
     * May return null; calculateItemTotals adds tips only when this is non-null.
     */
    public BigDecimal getTotalTips()
    {
        return mTransaction.getTotalTips();
    }

    /**
     * True if any discount object has Manual mode; null modes are skipped, and an empty list gives
     * false. It is static because it reads only the list it is given.
     */
    public static boolean containsManualDiscounts( List<CartObject> cartObjects )
    {
        boolean containsManualDiscounts = false;
        for ( CartObject cartObject : cartObjects )
        {
            // The explicit null check keeps the test false for discounts with no mode.
            if ( cartObject.isDiscount() && cartObject.getCartDiscount().getMode() != null && cartObject.getCartDiscount().getMode() == DiscountMode.Manual )
            {
                containsManualDiscounts = true;
                break;
            }
        }
        return containsManualDiscounts;
    }

    /**
     * Floors a negative difference at zero, so the set-price discount types never raise a price:
     * 12.00 minus a 15.00 set total gives 0, not -3.00.
     */
    private BigDecimal getExpectedTotalForSetPriceTypes( BigDecimal adjustedTotal )
    {
        return adjustedTotal.compareTo( BigDecimal.ZERO ) < 0 ? BigDecimal.ZERO : adjustedTotal;
    }
}
