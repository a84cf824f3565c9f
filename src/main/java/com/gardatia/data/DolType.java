package com.gardatia.data;

/**
 * indicates the type of data object list being processed.
 */
public enum DolType {
    /**
     * used to process a contact amount DOL.
     */
    CONTACT_AMOUNT_DOL,                   
    /**
     * used to process a contactless amount DOL.
     */
    CONTACTLESS_AMOUNT_DOL,  
    /**
     * used to process a contact DOL.
     */
    CONTACT_RESPONSE_DOL,                    
    /**
     * used to process a contact Quick Chip response DOL.
     */
    CONTACT_QUICK_CHIP_RESPONSE_DOL,                    
    /**
     * used to process a contactless response DOL.
     */
    CONTACTLESS_RESPONSE_DOL, 
    /**
     * used for the contact online DOL.
     */
    CONTACT_ONLINE_DOL,
    /**
     * used for the contactless online DOL.
     */
    CONTACTLESS_ONLINE_DOL,  
    
    /** To hold the list of AID. */
    LIST_OF_AIDS,                   
    
    /** To hold the magnetic card data. */
    MAGNETIC_CARD_DATA,
    /**
     * Unknown DOL
     */
    UNKNOWN
}
