/*
 * Names every command a card reader can be asked to run, from reading the KSN to resuming an EMV
 * transaction. The constants act as command identifiers. BaseReader stores one under
 * DataElement.Command in its error maps, and its default status listener reports DisplayControl as
 * NOT_SUPPORTED_BY_READER. The constants carry no codes of their own, so only identity and ordinal
 * tell them apart.
 */
package com.gardatia.data;

/**
 * An enumeration of the command types supported by the card readers.
 */
public enum CommandType {
    RetrieveKSN,
    ResetDevice,
    ReadVersion,
    ReadCapabilities,
    WaitForMagneticCardSwipe,
    StopWaitingForMagneticCardSwipe,
    GenerateBeep,
    CancelWait,
    EncryptedDataStatus,
    SubmitAIDsList,
    SubmitAIDsWithTLVDataList,
    SubmitContactlessAIDsList,
    ClearAIDsList,
    SubmitPublicKey,
    RevokePublicKey,
    ClearPublicKeys,
    ConfigureUserInterfaceOptions,
    ConfigureAmountDOLData,
    ConfigureOnlineDOLData,
    ConfigureResponseDOLData,
    EMVStartTransaction,
    EMVFinalApplicationSelection,
    EMVTransactionData,
    EMVCompleteTransaction,
    EMVTransactionStop,
    RawCommand,
    DisplayControl,
    DisplayText,
    KeyPadControl,
    ReadKeypad,
    LoadSessionKey,
    ConfigureContactlessOnlineDOLData,
    ConfigureContactlessResponseDOLData,
    UpdateFirmware,
    EnableFirmwareUpdateMode,
    ConfigureContactlessTransaction,
    BatteryInfo,
    BatteryInfoWithChargingStatus,
    DeviceStatistics,
    EnableContactless,
    DisableContactless,
    EnergySaverModeTime,
    CollectKeyedCardData,
    ShutDownModeTime,
    WaitForCardRemoval,
    ReadKeyMappingInfo,
    ReadCertificateFilesVersion,
    EnableRkiMode,
    TriggerRki,
    GetFirmwareChecksumInfo,
    ConfigureBeep,
    SetFirmwareVersion,
    GetFirmwareVersion,
    CollectZipCode,
    CollectTipAmount,
    EMVResumeTransaction

}
