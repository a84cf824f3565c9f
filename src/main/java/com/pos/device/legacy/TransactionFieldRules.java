/*
 * Holds, for each of several EMV command types, the set of data elements a request map may carry,
 * each tagged with a boolean flag, and checks a request map against that set. The table is built
 * once in the static initializer, and after that the map is only read, through getRules and
 * findMissingRequired. findMissingRequired reads the command type from the map's Command entry,
 * looks up that command's set, and reports an element whose flag passes isValid() but whose key is
 * absent. Four command types have sets: start transaction, transaction data, complete transaction
 * and transaction stop. Any other command type gets no check.
 */
package com.pos.device.legacy;

import com.gardatia.data.CommandType;
import com.gardatia.data.DataElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class TransactionFieldRules {

    /**
     * A plain HashMap is enough here because it is filled during class initialization, which the
     * JVM finishes before other threads can use the class, and no put happens outside initRules.
     */
    private static final Map<CommandType, Set<DataKeyFlag>> RULES
            = new HashMap<>();

    static {
        initRules();
    }

    /**
     * Each set is built in its own brace block so its local variable stays scoped to that block.
     * Adding a command means a new block ending in RULES.put, and putting the same command twice
     * would replace the earlier set.
     */
    private static void initRules() {
        {
            // Start transaction: Command, TransactionCurrencyCode, TransactionType and
            // TransactionDate are flagged true, and every other element in this set is flagged
            // false.
            Set<DataKeyFlag> rule = new HashSet<>();
            // Command is in all four sets and is always flagged true.
            rule.add(new DataKeyFlag(DataElement.Command, true));
            rule.add(new DataKeyFlag(DataElement.TransactionCurrencyCode, true));
            rule.add(new DataKeyFlag(DataElement.TransactionType, true));
            // Amounts are listed in both numeric and binary form, and each is flagged false here.
            rule.add(new DataKeyFlag(DataElement.AmountAuthorizedNumeric, false));
            rule.add(new DataKeyFlag(DataElement.AmountAuthorizedBinary, false));
            rule.add(new DataKeyFlag(DataElement.AmountOtherNumeric, false));
            rule.add(new DataKeyFlag(DataElement.AmountOtherBinary, false));
            rule.add(new DataKeyFlag(DataElement.TransactionCurrencyExponent, false));
            rule.add(new DataKeyFlag(DataElement.TransactionDate, true));
            rule.add(new DataKeyFlag(DataElement.AcquirerIdentifier, false));
            rule.add(new DataKeyFlag(DataElement.MerchantCategoryCode, false));
            rule.add(new DataKeyFlag(DataElement.MerchantIdentifier, false));
            rule.add(new DataKeyFlag(DataElement.TerminalCountryCode, false));
            rule.add(new DataKeyFlag(DataElement.TerminalIdentification, false));
            rule.add(new DataKeyFlag(DataElement.TerminalRiskManagementData, false));
            rule.add(new DataKeyFlag(DataElement.TransactionTime, false));
            rule.add(new DataKeyFlag(DataElement.TerminalCapabilities, false));
            rule.add(new DataKeyFlag(DataElement.TerminalType, false));
            rule.add(new DataKeyFlag(DataElement.POSEntryMode, false));
            rule.add(new DataKeyFlag(DataElement.AmountReferenceCurrency, false));
            rule.add(new DataKeyFlag(DataElement.TransactionReferenceCurrency, false));
            rule.add(new DataKeyFlag(DataElement.TransactionReferenceCurrencyExponent, false));
            rule.add(new DataKeyFlag(DataElement.AdditionalTerminalCapabilities, false));
            rule.add(new DataKeyFlag(DataElement.TransactionSequenceCounter, false));
            rule.add(new DataKeyFlag(DataElement.DefaultValueForDDOL, false));
            rule.add(new DataKeyFlag(DataElement.DefaultValueForTDOL, false));
            rule.add(new DataKeyFlag(DataElement.AuthorizationResponseCodeList, false));
            rule.add(new DataKeyFlag(DataElement.TerminalConfiguration, false));
            rule.add(new DataKeyFlag(DataElement.OverallContactlessTransactionLimit, false));
            rule.add(new DataKeyFlag(DataElement.PINEntryDisplayPromptString, false));
            rule.add(new DataKeyFlag(DataElement.ExtraProgressMessageFlag, false));
            rule.add(new DataKeyFlag(DataElement.RetryConfigurationFlag, false));
            rule.add(new DataKeyFlag(DataElement.AcquirerExclusionList, false));
            rule.add(new DataKeyFlag(DataElement.TransactionClass, false));
            rule.add(new DataKeyFlag(DataElement.KSN, false));
            rule.add(new DataKeyFlag(DataElement.EncryptedTrack, false));
            rule.add(new DataKeyFlag(DataElement.OnlinePINBlockKeyLocator, false));
            rule.add(new DataKeyFlag(DataElement.OnlinePINBlockFormat, false));
            rule.add(new DataKeyFlag(DataElement.P2Field, false));
            rule.add(new DataKeyFlag(DataElement.GenerateACControl, false));
            rule.add(new DataKeyFlag(DataElement.TerminalApplicationVersionNumber, false));
            rule.add(new DataKeyFlag(DataElement.ForceOnlinePIN, false));
            rule.add(new DataKeyFlag(DataElement.EnableContactlessPINBypass, false));
            rule.add(new DataKeyFlag(DataElement.TransactionCategoryCode, false));
            rule.add(new DataKeyFlag(DataElement.EnableUSQuickChipMode, false));
            rule.add(new DataKeyFlag(DataElement.OnlinePINKeyLocator, false));
            rule.add(new DataKeyFlag(DataElement.EnablePinOnGlass, false));
            rule.add(new DataKeyFlag(DataElement.PinByPassCFG, false));
            // The key must equal the value a request carries in its Command entry, or
            // findMissingRequired will not find this set.
            RULES.put(CommandType.EMVStartTransaction, rule);
        }

        {
            // Transaction data: besides Command, the floor limit, threshold value, both target
            // percentages and the three terminal action codes (default, denial, online) are
            // flagged true. The amount, PIN, key and track elements are flagged false.
            Set<DataKeyFlag> rule2 = new HashSet<>();
            rule2.add(new DataKeyFlag(DataElement.Command, true));
            rule2.add(new DataKeyFlag(DataElement.AmountAuthorizedBinary, false));
            rule2.add(new DataKeyFlag(DataElement.AmountAuthorizedNumeric, false));
            rule2.add(new DataKeyFlag(DataElement.AmountOtherBinary, false));
            rule2.add(new DataKeyFlag(DataElement.AmountOtherNumeric, false));
            rule2.add(new DataKeyFlag(DataElement.AmountOfLasttransactionWithSameCard, false));
            rule2.add(new DataKeyFlag(DataElement.CardIsInTheHotlist, false));
            rule2.add(new DataKeyFlag(DataElement.TransactionForcedOnline, false));
            rule2.add(new DataKeyFlag(DataElement.TerminalCountryCode, false));
            rule2.add(new DataKeyFlag(DataElement.TerminalFloorLimit, true));
            rule2.add(new DataKeyFlag(DataElement.TerminalCapabilities, false));
            rule2.add(new DataKeyFlag(DataElement.ThresholdValue, true));
            rule2.add(new DataKeyFlag(DataElement.TargetPercentage, true));
            rule2.add(new DataKeyFlag(DataElement.Maximumtargetpercentage, true));
            rule2.add(new DataKeyFlag(DataElement.TerminalActionCodeDefault, true));
            rule2.add(new DataKeyFlag(DataElement.TerminalActionCodeDenial, true));
            rule2.add(new DataKeyFlag(DataElement.TerminalActionCodeOnline, true));
            rule2.add(new DataKeyFlag(DataElement.DefaultValueForDDOL, false));
            rule2.add(new DataKeyFlag(DataElement.DefaultValueForTDOL, false));
            rule2.add(new DataKeyFlag(DataElement.PINEntryDisplayPromptString, false));
            rule2.add(new DataKeyFlag(DataElement.VerificationonlyTransactionFlag, false));
            rule2.add(new DataKeyFlag(DataElement.MasterSessionKeyLocator, false));
            rule2.add(new DataKeyFlag(DataElement.OnlinePINBlockKeyLocator, false));
            rule2.add(new DataKeyFlag(DataElement.OnlinePINBlockFormat, false));
            rule2.add(new DataKeyFlag(DataElement.KSN, false));
            rule2.add(new DataKeyFlag(DataElement.EncryptedTrack, false));
            rule2.add(new DataKeyFlag(DataElement.OnlinePINKeyLocator, false));
            rule2.add(new DataKeyFlag(DataElement.PinByPassCFG, false));
            RULES.put(CommandType.EMVTransactionData, rule2);
        }

        {
            // Complete transaction: only Command and ResultofOnlineProcess are flagged true.
            // Issuer scripts, authorization data and the amount fields are flagged false.
            Set<DataKeyFlag> rule3 = new HashSet<>();
            rule3.add(new DataKeyFlag(DataElement.Command, true));
            rule3.add(new DataKeyFlag(DataElement.ResultofOnlineProcess, true));
            rule3.add(new DataKeyFlag(DataElement.IssuerScript1, false));
            rule3.add(new DataKeyFlag(DataElement.IssuerScript2, false));
            rule3.add(new DataKeyFlag(DataElement.WrapperforIssuerScriptTagWithIncorrectLength, false));
            rule3.add(new DataKeyFlag(DataElement.AuthorizationCode, false));
            rule3.add(new DataKeyFlag(DataElement.AuthorizationResponseCode, false));
            rule3.add(new DataKeyFlag(DataElement.IssuerAuthenticationData, false));
            rule3.add(new DataKeyFlag(DataElement.AuthorizationResponseCodeList, false));
            rule3.add(new DataKeyFlag(DataElement.KSN, false));
            rule3.add(new DataKeyFlag(DataElement.EncryptedTrack, false));
            rule3.add(new DataKeyFlag(DataElement.AmountAuthorizedBinary, false));
            rule3.add(new DataKeyFlag(DataElement.AmountAuthorizedNumeric, false));
            rule3.add(new DataKeyFlag(DataElement.GenerateACControl, false));
            RULES.put(CommandType.EMVCompleteTransaction, rule3);
        }

        {
            // Transaction stop has the smallest set: Command flagged true, plus two elements
            // flagged false.
            Set<DataKeyFlag> rule4 = new HashSet<>();
            rule4.add(new DataKeyFlag(DataElement.Command, true));
            rule4.add(new DataKeyFlag(DataElement.AlternateMessageForRemoveCardPrompt, false));
            rule4.add(new DataKeyFlag(DataElement.ContactlessSignatureCheckResult, false));
            RULES.put(CommandType.EMVTransactionStop, rule4);
        }
    }

    /**
     * Returns the stored set itself rather than a copy, or null for a command type with no entry.
     */
    static Set<DataKeyFlag> getRules(final CommandType commandType) {
        return RULES.get(commandType);
    }

    /**
     * Returns the first required element that is absent from the data, or null if none is missing.
     */
    static DataElement findMissingRequired(final Map<DataElement, Object> data) {
        // The Command value must be a CommandType; any other type stored there makes this cast
        // throw ClassCastException.
        final CommandType commandType = (CommandType) data.get(DataElement.Command);
        // A missing Command entry, or one mapped to null, is itself reported as missing, since
        // without it no set can be chosen.
        if (commandType == null) {
            return DataElement.Command;
        }
        final Set<DataKeyFlag> rule = getRules(commandType);
        // A command type with no set, such as any type other than the four above, passes with
        // null.
        if (rule != null) {
            // HashSet iteration order is unspecified, so when several elements are missing, the
            // one returned as first does not follow the order of the add calls.
            for (DataKeyFlag flag : rule) {
                // Only flags whose isValid() is true are checked, and presence is tested with
                // containsKey, so a key mapped to null still counts as supplied. For example, a
                // start-transaction map with Command, TransactionCurrencyCode and TransactionType
                // but no TransactionDate returns TransactionDate, provided that flag's isValid()
                // is true.
                if (flag.isValid() && !data.containsKey(flag.getDataKey())) {
                    return flag.getDataKey();
                }
            }
        }
        return null;
    }
}
