package com.gardatia.data;

/**
 *         The Enum DataElement.
 */
public enum DataElement {

    /** Acquirer Exclusion List. */
    AcquirerExclusionList((long) 0xff7F, 3, 127, DataFormat.BINARY, true),

    /** Acquirer Identifier. */
    AcquirerIdentifier(0x9F01L, 6, 6, DataFormat.NUMERIC),

    /** Additional Terminal Capabilities. */
    AdditionalTerminalCapabilities(0x9F40L, 5, 5, DataFormat.BINARY),

    /** Alternate Message for Remove Card Prompt. */
    AlternateMessageForRemoveCardPrompt((long) 0xdf73, 1, 21, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Amex ExpressPay Pseudo Track1 Data. */
    AmexExpresspayPseudoTrack1Data((long) 0xDF45, 62, 62, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Amex ExpressPay Pseudo Track2 Data. */
    AmexExpresspayPseudoTrack2Data((long) 0xDF46, 39, 39, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Discover DPAS Pseudo Track1 Data. */
    DiscoverDPASPseudoTrack1Data((long) 0xDF56, 0, 80, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Discover DPAS Pseudo Track2 Data. */
    DiscoverDPASPseudoTrack2Data((long) 0xDF57, 0, 50, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Amex ExpressPay Unpredictable Number Range. */
    AmexExpresspayUnpredictableNumberRange((long) 0xDF44, 2, 2, DataFormat.NUMERIC, true),

    /** Amount, Authorized. */
    AmountAuthorizedBinary(0x81L, 4, 4, DataFormat.BINARY),

    /** Amount, Authorized. */
    AmountAuthorizedNumeric(0x9F02L, 6, 6, DataFormat.NUMERIC),

    /** Amount of Last transaction with same card. */
    AmountOfLasttransactionWithSameCard((long) 0xdf25, 4, 4, DataFormat.NUMERIC, true),

    /** Amount, Other. */
    AmountOtherBinary(0x9F04L, 4, 4, DataFormat.BINARY),

    /** Amount, Other. */
    AmountOtherNumeric(0x9F03L, 6, 6, DataFormat.NUMERIC),

    /** Amount, Reference Currency. */
    AmountReferenceCurrency(0x9F3AL, 4, 4, DataFormat.BINARY),

    /** Application Currency Exponent. */
    ApplicationCurrencyExponent(0x9F44L, 1, 1, DataFormat.NUMERIC),

    /** Application Currency Code. */
    ApplicationCurrencyCode(0x9F42L, 2, 2, DataFormat.BINARY),

    /** Application Cryptogram. */
    ApplicationCryptogram(0x9F26L, 8, 8, DataFormat.BINARY),

    /** Application Discretionary Data. */
    ApplicationDiscretionaryData(0x9F05L, 1, 32, DataFormat.BINARY),

    /** Application Effective Date. */
    ApplicationEffectiveDate(0x5f25L, 3, 3, DataFormat.NUMERIC),

    /** Application Expiration Date. */
    ApplicationExpirationDate(0x5f24L, 3, 3, DataFormat.NUMERIC),
    
    /** Service Code. */
    ServiceCode(0x5F30L, 2, 2, DataFormat.NUMERIC),

    /** Application File Locator (AFL). */
    ApplicationFileLocator(0x94L, 1, 252, DataFormat.BINARY),

    /** Application Identifier (AID). */
    ApplicationIdentifier(0x4FL, 5, 16, DataFormat.BINARY),

    /** Application Interchange Profile. */
    ApplicationInterchangeProfile(0x82L, 2, 2, DataFormat.BINARY),

    /** Application Label. */
    ApplicationLabel(0x50L, 1, 16, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),

    /** Application Preferred Name. */
    ApplicationPreferredName(0x9F12L, 1, 16, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),

    /** Application Priority Indicator. */
    ApplicationPriorityIndicator(0x87L, 1, 1, DataFormat.BINARY),

    /** Application Template. */
    ApplicationTemplate(0x61L, 1, 252, DataFormat.BINARY),

    /** Application Transaction Counter. */
    ApplicationTransactionCounter(0x9F36L, 2, 2, DataFormat.BINARY),

    /** Application Usage Control. */
    ApplicationUsageControl(0x9F07L, 2, 2, DataFormat.BINARY),

    /** Application Version Number. */
    ApplicationVersionNumber(0x9F08L, 2, 2, DataFormat.BINARY),

    /** Application Version Number - terminal. */
    TerminalApplicationVersionNumber(0x9F09L, 2, 2, DataFormat.BINARY),

    /** Authorization Code. */
    AuthorizationCode(0x89L, 6, 6, DataFormat.FORMAT_DEFINED_BY_PAYMENT_SYSTEMS),

    /** Authorization Response Code. */
    AuthorizationResponseCode(0x8AL, 2, 2, DataFormat.ALPHANUMERIC),

    /** Authorization Response Code List. */
    AuthorizationResponseCodeList((long) 0xdf16, 20, 20, DataFormat.ALPHANUMERIC, true),

    /** Bank Identifier Code (BIC). */
    BankIndentifierCode((long) 0x5F54, 8, 11, DataFormat.BINARY),

    /** Battery level. */
    BatteryLevel,

    /** Indicates if the reader is charging. */
    IsDeviceCharging,

    /** Canadian card flag. */
    CanadianFlag((long) 0xDF8222, 32, 32, DataFormat.NUMERIC, true),

    /** Card Additional Processes * */
    CardAdditionalProcesses(0x9F68L, 4, 4, DataFormat.BINARY),

    /** Concoted tag for reporting card expiration date. */
    CardExpDate,

    /** Cardholder language preference. */
    CardholderLanguage((long) 0xdf12, 2, 2, DataFormat.ALPHANUMERIC, true),

    /** Cardholder Name. */
    CardHolderName((long) 0x5f20, 2, 26, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),

    /** Cardholder Verification Method List. */
    CardholderVerificationMethodList(0x8EL, 1, 252, DataFormat.BINARY),

    /** Cardholder Verification Method Result. */
    CardholderVerificationMethodResult(0x9F34L, 3, 3, DataFormat.BINARY),

    /** Card is on the hotlist. */
    CardIsInTheHotlist((long) 0xdf26, 1, 1, DataFormat.BINARY, true),

    /** Card Risk Management Data Object List 1. */
    CardRiskManagementDataObjectList1(0x8CL, 1, 252, DataFormat.BINARY),

    /** Card Risk Management Data Object List 2. */
    CardRiskManagementDataObjectList2(0x8DL, 1, 252, DataFormat.BINARY),

    /** Card type. */
    CardType,

    /** Certification Authority Public Key Index. */
    CertificationAuthorityPublicKeyIndex(0x8FL, 1, 1, DataFormat.BINARY),

    /** Certification Verification Value. */
    CertificationVerificationValue((long) 0xdF50, 12, 12, DataFormat.NUMERIC, true),

    /** Command being executed. */
    Command,

    /** contactless information out. */
    ContactlessInformationOut((long) 0xdf6f, 2, 2, DataFormat.NUMERIC, true),

    /** contactless kernel identifier. */
    ContactlessKernelIdentifier((long) 0xdf6c, 2, 2, DataFormat.NUMERIC, true),

    /** contactless Signature Check Result. */
    ContactlessSignatureCheckResult((long) 0xdf6e, 1, 1, DataFormat.NUMERIC, true),

    /** Cryptogram Information Data. */
    CryptogramInformationData(0x9F27L, 1, 1, DataFormat.BINARY),

    /** Customer Exclusive Data. */
    CustomerExclusiveData(0x9F7CL, 1, 32, DataFormat.BINARY),

    /** CVM OUT result. */
    CVMOUTresult((long) 0xdf38, 1, 2, DataFormat.NUMERIC, true),

    /** Dedicated File (DF) Name. */
    DedicatedFileName(0x84L, 5, 16, DataFormat.BINARY),

    /** Default DDOL - terminal. */
    DefaultValueForDDOL((long) 0xdf15, 1, 256, DataFormat.BINARY, true),

    /** Default TDOL - terminal. */
    DefaultValueForTDOL((long) 0xdf18, 1, 256, DataFormat.BINARY, true),

    /** Directory Definition File (DDF) Name. */
    DirectoryDefinitionFile(0x9DL, 5, 16, DataFormat.BINARY),

    /** Directory Discretionary Template. */
    DirectoryDiscretionaryTemplate(0x73L, 1, 252, DataFormat.BINARY),

    /** DDOL (Dynamic Data Authentication Data Object List). */
    DynamicDataAuthenticationDataObjectList(0x9F49L, 1, 252, DataFormat.BINARY),

    /** Packed encrypted track. */
    PackedEncryptedTrack,

    /**
     * EMV TLV data.
     */
    EMVTLVData,
    
    /** Concoted tag for storing the Trac2 data format. */
    EncryptedTrackDataMode,

    /** Concoted tag for reporting error code. */
    ErrorCode,

    /** Concoted tag for reporting error details. */
    ErrorDetails,

    /** Extra Progress Message Flag. */
    ExtraProgressMessageFlag((long) 0xdf68, 1, 1, DataFormat.BINARY, true),

    /** File Control Information (FCI) Issuer Discretionary Data. */
    FileControlInformationIssuerDiscretionaryData(0xBF0CL, 1, 222, DataFormat.BINARY),

    /** File Control Information (FCI) Template. */
    FileControlInformationTemplate(0xA5L, 1, 252, DataFormat.BINARY),

    /** FDDA Version. */
    FDDAVersion((long) 0x9F69, 1, 32, DataFormat.BINARY),

    /** Concoted tag for storing the encrypted Trac2 data format. */
    FormatID,

    /** Form Factor Indicator. */
    FormFactorIndicator(0x9F6EL, 4, 4, DataFormat.BINARY),

    /** Generate Application Cryptogram Control. */
    GenerateACControl((long) 0xdf72, 1, 1, DataFormat.NUMERIC, true),

    /** Hand Over Card Flag. */
    HandOverCardFlag((long) 0xdf71, 1, 1, DataFormat.BINARY, true),

    /** ICC Dynamic Number. */
    ICCDynamicNumber(0x9F4CL, 2, 8, DataFormat.BINARY),

    /** ICC PIN Enciphering Public Key Certifcate. */
    ICCPINEnciphermentPublicKeyCertificate(0x9F2DL, 1, 248, DataFormat.BINARY),

    /** ICC PIN Enciphering Public Key Exponent. */
    ICCPINEnciphermentPublicKeyExponent(0x9F2EL, 1, 3, DataFormat.BINARY),

    /** ICC PIN Enciphering Public Key Remainder. */
    ICCPINEnciphermentPublicKeyRemainder(0x9F2FL, 1, 42, DataFormat.BINARY),

    /** ICC Public Key Certifcate. */
    ICCPublicKeyCertificate(0x9F46L, 1, 248, DataFormat.BINARY),

    /** ICC Public Key Exponent. */
    ICCPublicKeyExponent(0x9F47L, 1, 3, DataFormat.BINARY),

    /** ICC Public Key Remainder. */
    ICCPublicKeyRemainder(0x9F48L, 1, 42, DataFormat.BINARY),

    /** Interface Device (IFD) Serial Number. */
    InterfaceDeviceSerialNumber(0x9F1EL, 8, 8, DataFormat.ALPHANUMERIC),
    
    
    /** IBAN Number. */
    InternationalBankAccountNumber((long) 0x5F53, 1, 34, DataFormat.BINARY),

    /** Issuer Application Data. */
    IssuerApplicationData(0x9F10L, 1, 32, DataFormat.BINARY),

    /** Issuer Authentication Data. */
    IssuerAuthenticationData(0x91L, 8, 16, DataFormat.BINARY),

    /** Issuer Country Code. */
    IssuerCountryCode((long) 0x5f28, 2, 2, DataFormat.NUMERIC),
    
    
    /** Issuer Country Code. */
    IssuerCountryCodeAlpha2((long) 0x5F55, 2, 2, DataFormat.ALPHABETIC),
    
    /** Issuer Country Code. */
    IssuerCountryCodeAlpha3((long) 0x5F56, 3, 3, DataFormat.ALPHABETIC),

    /** Issuer Identification Number. */
    IssuerIdentificationNumber(0x42L, 3, 3, DataFormat.NUMERIC),

    /** Issuer Public Key Exponent. */
    IssuerPublicKeyExponent(0x9F32L, 1, 3, DataFormat.BINARY),

    /** Issuer Public Key Remainder. */
    IssuerPublicKeyRemainder(0x92L, 1, 36, DataFormat.BINARY),

    /** Issuer Script 1. */
    IssuerScript1(0x71L, 1, 256, DataFormat.BINARY),

    /** Issuer Script 2. */
    IssuerScript2(0x72L, 1, 256, DataFormat.BINARY),

    /** Issuer Script Command. */
    IssuerScriptCommand(0x86L, 1, 261, DataFormat.BINARY),

    /** Issuer Script Results. */
    IssuerScriptResults((long) 0xdf11, 5, 160, DataFormat.NUMERIC, true),
    
    /** Issuer Script Results for the processor. */
    IssuerScriptResultsForProcessor(0x9F5BL, 1, 5, DataFormat.BINARY, false),

    
    
    /** Key Serial Number. */
    KSN((long) 0xdf8225, 20, 20, DataFormat.BINARY, true),

    /** Encrypted ISO PIN block. */
    EncryptedIsoPinBlock,

    /** List Of Transaction Types Used By The Application */
    ListOfTransactionTypesUsedByTheApplication((long) 0xdf3a, 5, 5, DataFormat.NUMERIC, true),

    /** Language Preference. */
    LanguagePreference(0x5F2DL, 2, 8, DataFormat.ALPHANUMERIC),

    /** Last 4 digits of the PAN. */
    Last4PANDigits,

    /** List of application identifiers supported. */
    ListOfApplicationIdentifiers,

    /** Log Format. */
    LogFormat(0x9F4FL, 1, 256, DataFormat.BINARY),

    /** Computed Message Authentication Code. */
    MACData((long) 0xDf8205, 16, 16, DataFormat.NUMERIC, true),

    /** MAC DOL. */
    MACDOL((long) 0xDf8204, 16, 256, DataFormat.BINARY, true),

    /** MAC initialisation vector. */
    MACInitialisationVector((long) 0xDF8206, 8, 8, DataFormat.NUMERIC, true),

    /** Master session key locator. */
    MasterSessionKeyLocator((long) 0xDF8220, 4, 4, DataFormat.NUMERIC, true),

    /** Maximum target percentage to be used for biased random selection. */
    Maximumtargetpercentage((long) 0xdf09, 1, 1, DataFormat.NUMERIC, true),

    /** Merchant Category Code. */
    MerchantCategoryCode(0x9F15L, 2, 2, DataFormat.NUMERIC),

    /** Merchant Identifier. */
    MerchantIdentifier(0x9F16L, 15, 15, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),

    /** On-guard mode status. */
    OnGuardModeStatus,

    /** Online PIN Block. */
    OnlinePINBlock((long) 0xDF4f, 8, 8, DataFormat.NUMERIC, true),

    /** Online PIN block format. */
    OnlinePINBlockFormat((long) 0xDF8202, 1, 1, DataFormat.NUMERIC, true),

    /** Online PIN Block Key Locator. */
    @Deprecated
    OnlinePINBlockKeyLocator((long) 0xDF8200, 4, 4, DataFormat.NUMERIC, true),

    /** Online PIN SMID. */
    OnlinePINSMID((long) 0xdf4e, 10, 10, DataFormat.NUMERIC, true),

    /** Overall Contactless Transaction Limit. */
    OverallContactlessTransactionLimit((long) 0xdf65, 4, 4, DataFormat.NUMERIC, true),

    /** PAN - stored in compressed numeric format. */
    PAN(0x5AL, 1, 10, DataFormat.COMPRESSED_NUMERIC),

    /** PAN Sequence Number. */
    PANSequenceNumber(0x5F34L, 1, 1, DataFormat.NUMERIC),

    /** track2-like data without expiration and service code exposed. */
    PartialTrackData,

    /** PayPASS Third Party Data. */
    PayPassThirdPartyData(0x9F6EL, 5, 32, DataFormat.BINARY),

    /** PayPass Transaction Outcome. */
    PayPassTransactionOutcome((long) 0xdf6d, 1, 1, DataFormat.NUMERIC, true),

    /** PIN Entry Display Prompt String. */
    PINEntryDisplayPromptString((long) 0xdf69, 1, 16, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** POS Entry Mode. */
    POSEntryMode(0x9F39L, 1, 1, DataFormat.NUMERIC),

    /** Processing Options Data Object List (PDOL). */
    ProcessingOptionsDataObjectList(0x9F38L, 1, 256, DataFormat.BINARY),

    /** Reader Risk Parameter Record. */
    ReaderRiskParameterRecord((long) 0xdf6b, 1, 256, DataFormat.NUMERIC, true),

    /** Reader version. */
    ReaderVersion,

    /** Concoted tag for reporting response code. */
    ResponseCode,

    /** Response Message Template Format 1. */
    ResponseMessageTemplateFormat1(0x80L, 1, 256, DataFormat.BINARY),

    /** Response Message Template Format 2. */
    ResponseMessageTemplateFormat2(0x77L, 1, 256, DataFormat.BINARY),

    /** Concoted tag for reporting response type. */
    ResponseType,

    /** Result of Online Process. */
    ResultofOnlineProcess((long) 0xdf39, 1, 1, DataFormat.NUMERIC, true),

    /** Retry configuration flag. */
    RetryConfigurationFlag((long) 0xdf74, 1, 1, DataFormat.BINARY, true),

    /** Whole reader data - encrypted EMV data followed by encrypted manually entered information. */
    RoamEncryptedEMVdata((long) 0xDF8223, 1, 256, DataFormat.BINARY, true),

    /** Encrypted track data. */
    EncryptedTrack((long) 0xDF8223, 1, 256, DataFormat.BINARY, true),

    /** manually entered PAN. */
    ManuallyEnteredPAN((long) 0xDF8226, 1, 10, DataFormat.COMPRESSED_NUMERIC),

    /** manually entered expiry date. */
    ManuallyEnteredExpiryDate((long) 0xDF8227, 4, 4, DataFormat.NUMERIC),

    /** Raw response. */
    RawResponse,

    /** Raw response with response code. */
    RawResponseWithResponseCode,

    /** Signed Dynamic Application Data. */
    SignedDynamicApplicationData(0x9F4BL, 1, 248, DataFormat.BINARY),

    /** Signed Static Application Data. */
    SignedStaticApplicationData(0x93L, 1, 248, DataFormat.BINARY),

    /** Static Data Authentication Tag List. */
    StaticDataAuthenticationTagList(0x9F4AL, 1, 256, DataFormat.BINARY),

    /** Biased Random Selection Target Percentage. */
    TargetPercentage((long) 0xdf08, 1, 1, DataFormat.NUMERIC, true),

    /** Terminal Action Code - Default. */
    TerminalActionCodeDefault((long) 0xdf03, 5, 5, DataFormat.NUMERIC, true),

    /** Terminal Action Code - Denial. */
    TerminalActionCodeDenial((long) 0xdf04, 5, 5, DataFormat.NUMERIC, true),

    /** Terminal Action Code - Online. */
    TerminalActionCodeOnline((long) 0xdf05, 5, 5, DataFormat.NUMERIC, true),

    /** Application Identifier (AID) - terminal. */
    TerminalApplicationIdentifier(0x9F06L, 5, 16, DataFormat.BINARY),

    /** Terminal Capabilities. */
    TerminalCapabilities(0x9F33L, 3, 3, DataFormat.BINARY),

    /** Amex ExpressPay terminal configuration. */
    @Deprecated
    TerminalConfiguration((long) 0xDF3D, 1, 1, DataFormat.NUMERIC, true),

    /** Terminal Country Code. */
    TerminalCountryCode(0x9F1AL, 2, 2, DataFormat.NUMERIC),

    /** Terminal decision after a generate AC command. */
    TerminalDecisionafterGenerateAC((long) 0xDF31, 1, 1, DataFormat.BINARY, true),

    /** Terminal Floor Limit. */
    TerminalFloorLimit(0x9F1BL, 4, 4, DataFormat.BINARY),

    /** Terminal Identification. */
    TerminalIdentification(0x9F1CL, 8, 8, DataFormat.ALPHANUMERIC),

    /** Terminal options. */
    TerminalOptions((long) 0xDF0B, 1, 1, DataFormat.BINARY, true),

    /** Terminal Risk Management Data. */
    TerminalRiskManagementData(0x9F1DL, 1, 8, DataFormat.BINARY),

    /** Terminal Type. */
    TerminalType(0x9F35L, 1, 1, DataFormat.NUMERIC),

    /** Threshold Value. */
    ThresholdValue((long) 0xdf07, 4, 4, DataFormat.NUMERIC, true),

    /** Track 1 Data */
    Track1Data(0x56L, 76, 76, DataFormat.BINARY),

    /** Track 2 Data */
    Track2Data,

    /** Track 3 Data */
    Track3Data,

    /** Track1 status. */
    Track1Status,
    /** Track2 status. */
    Track2Status,
    /** Track3 status. */
    Track3Status,

    /** track2-like data with expiration and service code exposed. */
    VirtualTrackData,

    /** track5 data exposed. */
    VirtualTrack5Data,
    
    /** Track 2 data for MasterCard cards. */
    Track2DataMasterCard(0x9F6BL, 1, 19, DataFormat.BINARY),

    /** Track 2 Equivalent Data. */
    Track2EquivalentData(0x57L, 1, 19, DataFormat.BINARY),

    /** Transaction Certificate Data Object List (TDOL). */
    TransactionCertificateDataObjectList(0x97L, 1, 256, DataFormat.BINARY),

    /** Transaction Certificate (TC) Hash Value. */
    TransactionCertificateHashValue(0x98L, 20, 20, DataFormat.BINARY),

    /** Transaction Class. */
    TransactionClass((long) 0xdf4d, 1, 1, DataFormat.NUMERIC, true),

    /** Transaction Currency Code. */
    TransactionCurrencyCode(0x5f2aL, 2, 2, DataFormat.NUMERIC),

    /** Transaction Currency Exponent. */
    TransactionCurrencyExponent(0x5F36L, 1, 1, DataFormat.NUMERIC),

    /** Transaction Date (yymmdd). */
    TransactionDate(0x9AL, 3, 3, DataFormat.NUMERIC),

    /** Transaction Forced Online. */
    TransactionForcedOnline((long) 0xdf1c, 1, 1, DataFormat.BINARY, true),

    /** Transaction Personal Identification Number (PIN) Data. */
    TransactionPersonalIdentificationNumberData(0x99L, 1, 256, DataFormat.BINARY),

    /** Transaction Reference Currency. */
    TransactionReferenceCurrency(0x9F3CL, 2, 2, DataFormat.NUMERIC),

    /** Transaction Reference Currency Exponent. */
    TransactionReferenceCurrencyExponent(0x9F3DL, 1, 1, DataFormat.NUMERIC),

    /** Transaction Sequence Counter. */
    TransactionSequenceCounter(0x9F41L, 2, 4, DataFormat.NUMERIC),

    /** Transaction Status Information. */
    TransactionStatusInformation(0x9BL, 2, 2, DataFormat.BINARY),

    /** Transaction Time. */
    TransactionTime(0x9F21L, 3, 3, DataFormat.NUMERIC),

    /** Transaction Type. */
    TransactionType(0x9CL, 1, 1, DataFormat.NUMERIC),

    /** Transaction Type Description. */
    TransactionTypeDescription((long) 0xdf70, 1, 21, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS, true),

    /** Terminal Verification Results. */
    TerminalVerificationResults(0x95L, 5, 5, DataFormat.BINARY),

    /** Unpredictable Number. */
    UnpredictableNumber(0x9F37L, 4, 4, DataFormat.BINARY),

    /** Verification-only transaction flag. */
    VerificationonlyTransactionFlag((long) 0xDF75, 1, 1, DataFormat.BINARY, true),

    /** Transaction Category Code (TTQ Contactless). */
    TransactionCategoryCode(0x9F53L, 1, 1, DataFormat.ALPHANUMERIC),

    /** Visa Contactless Offline Available Spending Amount. */
    VisaContactlessOfflineAvailableSpendingAmount(0x9F5DL, 6, 6, DataFormat.NUMERIC),

    /** Visa Debit OptOut. */
    VisaDebitOptOut((long) 0xDF8221, 1, 1, DataFormat.BINARY, true),

    /** Visa Terminal Entry Capability. */
    VisaTerminalEntryCapability((long) 0xDF6A, 1, 1, DataFormat.NUMERIC, true),

    /** Wrapper for issuer script tags with incorrect NTA lengths. */
    WrapperforIssuerScriptTagWithIncorrectLength((long) 0xDF0C, 2, 256, DataFormat.NUMERIC, true),
    
    
    
    /** Application Reference Currency. */
    ApplicationReferenceCurrency((long) 0x9F3B, 2, 8, DataFormat.NUMERIC),
    
    /** Application Reference Currency Exponent. */
    ApplicationReferenceCurrencyExponent((long) 0x9F43, 1, 1, DataFormat.NUMERIC, false),
    
    /** Cardholder Name Extended. */
    CardholderNameExtended((long) 0x9F0B, 27, 45, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),
    
    /** Data Authentication Code. */
    DataAuthenticationCode((long) 0x9F45, 2, 2, DataFormat.BINARY),
    
    /** FCI Template. */
    FCITemplate((long) 0x6F, 0, 252, DataFormat.BINARY),
    
    /** Issuer Action Code - Default. */
    IssuerActionCodeDefault((long) 0x9F0D, 5, 5, DataFormat.BINARY),
    
    /** Issuer Action Code - Denial. */
    IssuerActionCodeDenial((long) 0x9F0E, 5, 5, DataFormat.BINARY),
    
    /** Issuer Action Code - Online. */
    IssuerActionCodeOnline((long) 0x9F0F, 5, 5, DataFormat.BINARY),
    
    /** Issuer Code Table Index. */
    IssuerCodeTableIndex((long) 0x9F11, 1, 1, DataFormat.BINARY),
    
    /** Issuer Public Key Certificate. */
    IssuerPublicKeyCertificate((long) 0x90, 64, 248, DataFormat.BINARY),
    
    /** Lower Consecutive Offline Limit. */
    LowerConsecutiveOfflineLimit((long) 0x9F14, 1, 1, DataFormat.BINARY),
    
    /** Personal Identification Number Try Counter. */
    PersonalIdentificationNumberTryCounter((long) 0x9F17, 1, 1, DataFormat.BINARY),

    /** Short File Indicator. */
    ShortFileIndicator((long) 0x88, 1, 1, DataFormat.BINARY),

    /** Track 1 Discretionary Data. */
    Track1DiscretionaryData((long) 0x9F1F, 1, 255, DataFormat.BINARY),
    
    /** Track 2 Discretionary Data. */
    Track2DiscretionaryData((long) 0x9F20, 1, 255, DataFormat.BINARY),
    
    /** Upper Consecutive Offline Limit. */
    UpperConsecutiveOfflineLimit((long) 0x9F23, 1, 1, DataFormat.BINARY),
    
    
    
    /** CVC3. */
    CVC3((long) 0x9F61, 2, 2, DataFormat.BINARY),
    
    /** Proprietary CVC3. */
    PCVC3((long) 0x9F62, 6, 6, DataFormat.BINARY),
    
    /** Log Entry. */
    LogEntry((long) 0x9F4D, 2, 2, DataFormat.BINARY),
    
    /** Issuer URL. */
    IssuerURL((long) 0x5F50, 1, 255, DataFormat.ALPHANUMERIC_SPECIALCHARACTERS),
    
    /** VLP Available Funds. */
    VLPAvailableFunds((long) 0x9F79, 1, 255, DataFormat.BINARY),
    
    /** VLP Funds Limit. */
    VLPFundsLimit((long) 0x9F77, 1, 255, DataFormat.BINARY),
    
    /** VLP Issuer Authorisation Code. */
    VLPIssuerAuthorisationCode((long) 0x9F74, 6, 6, DataFormat.ALPHABETIC),
    
    /** VLP Single Transaction Limit. */
    VLPSingleTransactionLimit((long) 0x9F78, 1, 255, DataFormat.BINARY),
    
    /** Terminal Compatibility Indicator. */
    TerminalCompatibilityIndicator((long) 0x9f52, 1, 1, DataFormat.BINARY),
    
    /** threshold value for VLP available funds. */
    VLPResetThreshold((long) 0x9f6d, 1, 6, DataFormat.BINARY),
    
    /** VLP Terminal Transaction Limit. */
    VLPTerminalTransactionLimit((long) 0x9f7B, 1, 255, DataFormat.BINARY),
    
    /** Last Online Application Transaction Counter Register. */
    LastOnlineApplicationTransactionCounterRegister((long) 0x9f13, 2, 2, DataFormat.BINARY),
    
    /** Proprietary Unpredictable Number For ATC in Track1. */
    PUNATCTrack1((long) 0x9f63, 6, 6, DataFormat.BINARY),
    
    /** NATC Track2. */
    NATCTrack2((long) 0x9f67, 1, 1, DataFormat.BINARY),
    
    /** CVC3 for Track1. */
    CVC3Track1((long) 0x9f60, 2, 2, DataFormat.BINARY),
    
    /** NATC Track1. */
    NATCTrack1((long) 0x9f64, 1, 1, DataFormat.BINARY),
    
    /** Proprietary CVC3 for Track2. */
    PCVC3Track2((long) 0x9f65, 2, 2, DataFormat.BINARY),
    
    
    
    /** Track 2 Data Contactless. */
    Track2DataContactless((long) 0x9f6b, 0, 19, DataFormat.BINARY),
    
    /** Certification Authority PKI. */
    CertificationAuthorityPKI((long) 0x9F22, 1, 1, DataFormat.BINARY),
    
    /** Issuer Script Identifier. */
    IssuerScriptIdentifier((long) 0x9F18, 4, 4, DataFormat.BINARY),
    
    /** Merchant Name Location. */
    MerchantNameLocation((long) 0x9F4E, 1, 255, DataFormat.BINARY),
    
    /** VLP Terminal Support Indicator. */
    VLPTerminalSupportIndicator((long) 0x9f7a, 1, 1, DataFormat.NUMERIC),
    
    /** Account Type. */
    AccountType((long) 0x5f57, 1, 1, DataFormat.NUMERIC),
    
    /**
     * Tag and lengths are set here but there is no doc comment. Like every constructor-built
     * constant, the minimum and maximum lengths are counts that getMinLength and getMaxLength give
     * back unchanged. The format decides how the value bytes are read.
     */
    PUNATCTrack2((long) 0x9f66, 2, 2, DataFormat.BINARY),
    /**
     * Uses the four-argument constructor, so isFlagged returns false for this constant. Its
     * two-byte tag is above 0xff and at most 0xffff, so getTagHex renders it as four hex digits.
     */
    CardTransactionQualifiers((long) 0x9F6C, 2, 2, DataFormat.BINARY),
    

    /** P2 field. */
    P2Field,

    /** The system count power on. */
    SystemCountPowerON,
    /** the key hit count. */
    SystemCountKeyHit,
    /** The systemCountTotalSwipes. */
    SystemCountTotalSwipes,
    /** The systemCountAudioJackIn. */
    SystemCountAudioJackInsertions,
    /** The system count of usb event. */
    SystemCountUSBEvent,
    /** The system count bad swipes. */
    SystemCountBadSwipes,
    /** The system count fallback swipes. */
    SystemCountFallbackSwipes,
    /** The system count chip insertions. */
    SystemCountChipInsertions,
    /** The system count power on fail for chip cards. */
    SystemCountPowerOnFailForChipCards,
    /** The system count apdu fail for chip cards. */
    SystemCountAPDUFailForChipCards,

    /**
     * Built with the no-argument constructor, so the tag and both lengths stay 0 and the format
     * stays null. Callers must not read a format from constants like this one.
     */
    SystemCountRFWupa,
    
    /**
     * Has no tag, like the other counter constants, so getTagHex gives "00" and isVariableLength
     * is false because both lengths are 0.
     */
    SystemCountClessActivateFail,
    
    /**
     * Has no tag, so this constant cannot be told apart by tag from any other constant built
     * without arguments. All of them report tag 0.
     */
    SystemCountClessAPDUFail,    
    /** The system count charges. */
    SystemCountCharges,
    /** The system count bluetooth connections lost. */
    SystemCountBluetoothConnectionsLost,
    /** The system count out of battery. */
    SystemCountOutOfBattery,
    /** The system count completed charges. */
    SystemCountCompleteCharge,
    /** The system count commands. */
    SystemCountCommands,

    /** The ReaderVersionInfo. */
    ReaderVersionInfo,
    /** the KeyMappingInfo. */
    KeyMappingInfo,
    /** the CertFileVersionInfo. */
    CertificateFilesVersionInfo,
    /** The firmware checksum. */
    FirmwareChecksum,
    /** The firmware version. */
    FirmwareVersion,

    /**
     * Has no tag, lengths or format. getFormat returns null, so any code that branches on the
     * format has to check for null first.
     */
    ZipCode,

    /** the tip amount. */
    TipAmount,
    /** Application Program Identifier. */
    ApplicationProgramIdentifier(0x9F5AL, 1, 16, DataFormat.BINARY),
    /** Outcome parameter Set. */
    OutcomeParameterSet((long) 0xDf8129, 8, 8, DataFormat.BINARY),
    
    /** Force Online PIN. */
    ForceOnlinePIN((long)0xDF8230, 1, 1, DataFormat.BINARY, true),
    
    /** Enable Contactless PIN Bypass. */
    EnableContactlessPINBypass((long)0xDF8231,1,1,DataFormat.BINARY,true),
    
    /** POS Cardholder Interaction Information. */
    POSCardholderInteractionInformation((long) 0xDF4B,3,3,DataFormat.BINARY),
    
    /** Enable US QuickChip Mode. */
    EnableUSQuickChipMode((long)0xDF8232,1,1,DataFormat.BINARY,true),
    
	/**
	 * Has no tag. getTag returns 0 and isFlagged returns false, the same as every constant
	 * declared by name alone.
	 */
	RedactedCardNumber,

	/**
	 * Has no tag. A lookup from a tag value back to a constant will never reach it, because tag 0
	 * is shared by every constant without arguments.
	 */
	BluetoothDeviceRssi,
	
	/**
	 * Has no tag, lengths or format. Only the constant's name identifies it.
	 */
	UsbDeviceInfo,
    
    /** Online PIN key locator. */
    OnlinePINKeyLocator((long)0xDF8237,4,4,DataFormat.NUMERIC,true),
    
    /** PIN bypass CFG Data. */
    PinByPassCFG((long)0xDF8238,1,1,DataFormat.BINARY,true),
    
    /** Mobile CVM Result. */
    MobileCVMResults((long) 0x9F71, 2,3,DataFormat.BINARY, false),
    
    /** Enable PIN on Glass. */
    EnablePinOnGlass((long)0xDF8236,2,2,DataFormat.BINARY,true)
    
    ;

    /** The tag. */
    private long tag;

    /** The minimum length. */
    private int minLength;

    /** The maximum length. */
    private int maxLength;

    /** The format. */
    private DataFormat format;

    /** The flag. */
    private boolean flag = false;

    /**
     * Instantiates a new data element.
     * 
     * @param tag the tag
     * @param minLength the minimum length
     * @param maxLength the maximum length
     * @param format the format
     * @param flag the flag
     */
    private DataElement(long tag, int minLength, int maxLength, DataFormat format, boolean flag) {
        // The four-argument constructor sets tag, lengths and format first. The flag is set
        // afterward, because a this(...) call must be the first statement, and it overrides the
        // default false set by the field initializer.
        this(tag, minLength, maxLength, format);
        // Passing false here gives the same result as the four-argument constructor, as in
        // IssuerScriptResultsForProcessor.
        this.flag = flag;
    }

    /**
     * Instantiates a new data element.
     */
    private DataElement() {
    }

    /**
     * Instantiates a new data element.
     * 
     * @param tag the tag
     * @param minLength the minimum length
     * @param maxLength the maximum length
     * @param format the format
     */
    private DataElement(long tag, int minLength, int maxLength, DataFormat format) {
        // Tags are stored as long so that three-byte tags such as 0xDF8222 fit. Nothing here
        // checks that two constants have different tags: FormFactorIndicator and
        // PayPassThirdPartyData share 0x9F6E, and RoamEncryptedEMVdata and EncryptedTrack share
        // 0xDF8223.
        this.tag = tag;
        // The minimum may be 0, as for DiscoverDPASPseudoTrack1Data, FCITemplate and
        // Track2DataContactless, so callers should accept an empty value for those.
        this.minLength = minLength;
        // Nothing here checks that the maximum is at least the minimum or that it fits in one
        // length byte. Several maximums are 256 and IssuerScriptCommand allows 261.
        this.maxLength = maxLength;
        // For constants built without arguments this line never runs, so format stays null.
        this.format = format;
    }

    /**
     * Gets the maximum length.
     * 
     * @return the maximum length
     */
    public int getMaxLength() {
        // Returns 0 for constants built without arguments.
        return maxLength;
    }

    /**
     * Gets the minimum length.
     * 
     * @return the minimum length
     */
    public int getMinLength() {
        // Returns 0 for constants built without arguments, and also for the few tagged constants
        // whose minimum is 0.
        return minLength;
    }

    /**
     * Gets the tag.
     * 
     * @return the tag
     */
    public long getTag() {
        // Returns 0 when there is no tag. Three-byte tags come back as their full numeric value,
        // for example 0xDF8222.
        return tag;
    }

    /**
     * Gets the tag hex.
     * 
     * @return the tag hex
     */
    public String getTagHex() {
        // Picks the width by the size of the value, so leading zero bytes never show. For example,
        // 0x5A gives "5A", 0x9F02 gives "9F02", 0xDF8222 gives "DF8222", and a missing tag (0)
        // gives "00". A tag above 0xFFFFFF would still be formatted with "%06X", which is only a
        // minimum width, so more digits appear.
        return tag > 0xffff ? String.format("%06X", tag) : tag > 0xff ? String.format("%04X", tag) : String.format("%02X", tag);
    }

    /**
     * Gets the format.
     * 
     * @return the format
     */
    public DataFormat getFormat() {
        // May return null; see the constants declared without arguments.
        return format;
    }

    /**
     * Is this a variable length data element?
     * 
     * @return true, if is variable length
     */
    public boolean isVariableLength() {
        // True whenever the two bounds differ. For example, ApplicationIdentifier (5 to 16) gives
        // true and AmountAuthorizedNumeric (6 to 6) gives false. Constants without arguments have
        // 0 and 0, so they report fixed length.
        return maxLength != minLength;
    }

    /**
     * Checks if is flagged.
     * 
     * @return true, if is flagged
     */
    public boolean isFlagged() {
        // Returns false unless the five-argument constructor passed true. Most flagged constants
        // have tags in the 0xDFxx or 0xDF82xx range, but this method only returns what the
        // constructor stored.
        return flag;
    }

}
