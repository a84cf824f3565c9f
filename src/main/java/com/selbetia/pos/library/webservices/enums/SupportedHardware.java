/*
 * Catalogs each hardware model the code supports, giving every constant a numeric id, a hardware
 * category, an optional SwiperType and a display name. fromId turns a stored id back into a
 * constant by scanning the constants in declaration order, and returns null when nothing matches.
 * Several constants pass an earlier constant's displayName as their own, so declaration order is
 * part of what keeps those names right. The swiperType column links card hardware to SwiperType,
 * whose ids are a separate numbering.
 */
package com.selbetia.pos.library.webservices.enums;

public enum SupportedHardware
{
    /**
     * Ids are unique across the constants, which matters because fromId returns the first match
     * and a duplicate would hide the later entry; the numbering has gaps, such as 16 and 85, and
     * fromId returns null for those.
     */
    Register(1, HardwareType.AccessoryDisplay, null, "Register"),
    EloPaypointCfd(2, HardwareType.CustomerFacingDisplay, null, "Elo PayPoint"),
    EloPaypointScanner(3, HardwareType.Scanner, null, "Elo PayPoint"),
    PowaPosS10(4, HardwareType.Scanner, null, "PowaPOS S10"),
    SocketMobileCHS(5, HardwareType.Scanner, null, "Socket Mobile 7Ci"),
    IDTechShuttle(6, HardwareType.PaymentTerminal, SwiperType.IDTechShuttle, "IDTech Shuttle"),
    ROAMG5XROAMDecryption(7, HardwareType.PaymentTerminal, SwiperType.ROAMG5XROAMDecryption, "ROAM G5X w/ ROAM Decryption"),
    ROAMG5XTSYSDecryption(8, HardwareType.PaymentTerminal, SwiperType.ROAMG5XTSYSDecryption, "ROAM G5X w/ TSYS Key"),
    VerifoneVX805(9, HardwareType.PaymentTerminal, SwiperType.VerifoneVX805, "Verifone VX805"),
    IngenicoICT220(10, HardwareType.PaymentTerminal, SwiperType.IngenicoICT220, "Ingenico iCT220"),
    PaxSP30(11, HardwareType.PaymentTerminal, SwiperType.PaxSP30, "PAX SP30"),
    PaxS300(12, HardwareType.PaymentTerminal, SwiperType.PaxS300, "PAX S300"),
    ImsRP350(13, HardwareType.PaymentTerminal, SwiperType.IngenicoRP350, "Ingenico RP350"),
    ImsRP450(14, HardwareType.PaymentTerminal, SwiperType.IngenicoRP450, "Ingenico RP450"),
    ImsRP750(15, HardwareType.PaymentTerminal, SwiperType.IngenicoRP750, "Ingenico RP750"),
    EpsonTMP60(17, HardwareType.ReceiptPrinter, null, "Epson TM-P60"),
    EpsonTMP60II(18, HardwareType.ReceiptPrinter, null, "Epson TM-P60II"),
    EpsonTMT20(19, HardwareType.ReceiptPrinter, null, "Epson TM-T20"),
    EpsonTMT20II(20, HardwareType.ReceiptPrinter, null, "Epson TM-T20II"),
    EpsonTMT88V(21, HardwareType.ReceiptPrinter, null, "Epson TM-T88V"),
    EpsonTMU220(22, HardwareType.ReceiptPrinter, null, "Epson TM-U220"),
    SeikoRPD10(23, HardwareType.ReceiptPrinter, null, "Seiko RP-D10"),
    SeikoRPE10(24, HardwareType.ReceiptPrinter, null, "Seiko RP-E10"),
    EloPaypointPrinter(25, HardwareType.ReceiptPrinter, null, "Elo PayPoint"),
    PowaPosT25(26, HardwareType.ReceiptPrinter, null, "PowaPOS T25"),
    /**
     * Each station-printer entry reads the displayName of its receipt-printer counterpart, so the
     * two always show the same text; the referenced constant must be declared above, because an
     * enum constant's fields are set only once its own constructor has run.
     */
    EpsonTMP60Station(27, HardwareType.StationPrinter, null, EpsonTMP60.displayName),
    EpsonTMP60IIStation(28, HardwareType.StationPrinter, null, EpsonTMP60II.displayName),
    EpsonTMT20Station(29, HardwareType.StationPrinter, null, EpsonTMT20.displayName),
    EpsonTMT20IIStation(30, HardwareType.StationPrinter, null, EpsonTMT20II.displayName),
    EpsonTMT88VStation(31, HardwareType.StationPrinter, null, EpsonTMT88V.displayName),
    EpsonTMU220Station(32, HardwareType.StationPrinter, null, EpsonTMU220.displayName),
    SeikoRPD10Station(33, HardwareType.StationPrinter, null, SeikoRPD10.displayName),
    SeikoRPE10Station(34, HardwareType.StationPrinter, null, SeikoRPE10.displayName),
    EloPaypointStationPrinter(35, HardwareType.StationPrinter, null, EloPaypointPrinter.displayName),
    PowaPosT25Station(36, HardwareType.StationPrinter, null, PowaPosT25.displayName),
    UsaEpayCastlesMp200(37, HardwareType.PaymentTerminal, SwiperType.UsaEpayCastlesMp200, "USAePay Castles MP200"),
    /**
     * Here the pairing is reversed: the station entry, id 38, holds the literal name and the
     * receipt entry, id 39, reads it, which is why 38 is declared first.
     */
    StarMicronicsSP700Station(38, HardwareType.StationPrinter, null, "Star Micronics SP700"),
    StarMicronicsSP700(39, HardwareType.ReceiptPrinter, null, StarMicronicsSP700Station.displayName),
    StarMicronicsMpopScanner(40, HardwareType.Scanner, null, "Star Micronics mPOP"),
    StarMicronicsMpopPrinter(41, HardwareType.ReceiptPrinter, null, "Star Micronics mPOP"),
    StarMicronicsMpopStationPrinter(42, HardwareType.StationPrinter, null, StarMicronicsMpopPrinter.displayName),
    IngenicoiPP320TSYS(43, HardwareType.PaymentTerminal, SwiperType.IngenicoiPP320TSYS, "Ingenico iPP320 with TSYS EMV"),
    IngenicoiCMPTSYSEMV(44, HardwareType.PaymentTerminal, SwiperType.IngenicoiCMPTSYSEMV, "Ingenico iCMP with TSYS EMV"),
    VerifoneCarbonCfd(45, HardwareType.CustomerFacingDisplay, null, "Verifone Carbon"),
    ZBA_ZB8120(46, HardwareType.Scanner, null, "ZBA ZB-8120"),
    VerifoneCarbonStandardVantivTerminal(47, HardwareType.PaymentTerminal, SwiperType.VerifoneCarbonStandardVantiv, "Verifone Carbon with Vantiv (Std)"),
    VerifoneCarbonPrinter(48, HardwareType.ReceiptPrinter, null, "Verifone Carbon"),
    VerifoneCarbonStationPrinter(49, HardwareType.StationPrinter, null, VerifoneCarbonPrinter.displayName),
    StarMicronicsTSP100(50, HardwareType.ReceiptPrinter, null, "Star Micronics TSP100"),
    StarMicronicsTSP100Station(51, HardwareType.StationPrinter, null, StarMicronicsTSP100.displayName),
    SymbolBarCodeScanner(52, HardwareType.Scanner, null, "Symbol Barcode Scanner"),
    IngenicoiPP320FAPS(53, HardwareType.PaymentTerminal, SwiperType.IngenicoiPP320FAPS, "Ingenico iPP320 with FAPS EMV"),
    VerifoneCarbonProVantivTerminal(54, HardwareType.PaymentTerminal, SwiperType.VerifoneCarbonProVantiv, "Verifone Carbon with Vantiv"),
    PaxESeriesPrinter(55, HardwareType.ReceiptPrinter, null, "Pax E-Series"),
    PaxESeriesStationPrinter(56, HardwareType.StationPrinter, null, PaxESeriesPrinter.displayName),
    PaxQ20Vantiv(57, HardwareType.PaymentTerminal, SwiperType.PaxQ20Vantiv, "Pax Q20 with Vantiv"),
    IngenicoiPP320BridgePay(58, HardwareType.PaymentTerminal, SwiperType.IngenicoiPP320BridgePay, "Ingenico iPP320 with BridgePay"),
    IngenicoiCMPBridgePay(59, HardwareType.PaymentTerminal, SwiperType.IngenicoiCMPBridgePay, "Ingenico iCMP with BridgePay"),
    SocketMobile7XI(60, HardwareType.Scanner, null, "Socket Mobile 7XI"),
    Honeywell1300g(61, HardwareType.Scanner, null, "Honeywell 1300g"),
    Honeywell1450g(62, HardwareType.Scanner, null, "Honeywell 1450g"),
    PaxQ20TSYS(63, HardwareType.PaymentTerminal, SwiperType.PaxQ20TSYS, "Pax Q20 with TSYS"),
    PaxESeriesScanner(64, HardwareType.Scanner, null, "Pax E-Series"),
    /**
     * One display name can be shared by ids of different categories, for example ids 2, 3, 25 and
     * 65, so displayName cannot identify a single entry; use id for that.
     */
    EloPaypointCardReader(65, HardwareType.CleartextCardReader, null, "Elo PayPoint"),
    VerifoneCarbonScanner(66, HardwareType.Scanner, null, "Verifone Carbon"),
    PaxASeriesPrinter(67, HardwareType.ReceiptPrinter, null, "Pax A-Series"),
    PaxASeriesStationPrinter(68, HardwareType.StationPrinter, null, PaxASeriesPrinter.displayName),
    PaxASeriesScanner(69, HardwareType.Scanner, null, "Pax A-Series"),
    PaxASeriesTSYS(70, HardwareType.PaymentTerminal, SwiperType.PaxASeriesTSYS, "Pax A-Series with TSYS"),
    PaxS300TSYS(71, HardwareType.PaymentTerminal, SwiperType.PaxS300TSYS, "PAX S300 with TSYS"),
    VerifoneCarbonProFirstDataTerminal(72, HardwareType.PaymentTerminal, SwiperType.VerifoneCarbonProFirstData, "Verifone Carbon with First Data"),
    RoamC150Cfd(73, HardwareType.CustomerFacingDisplay, null, "ROAM C150"),
    RoamC150Scanner(74, HardwareType.Scanner, null, "ROAM C150"),
    RoamC150SemiIntegrated(75, HardwareType.PaymentTerminal, SwiperType.RoamC150Terminal, "ROAM C150"),
    RoamC150Printer(76, HardwareType.ReceiptPrinter, null, "ROAM C150"),
    RoamC150StationPrinter(77, HardwareType.StationPrinter, null, RoamC150Printer.displayName),
    /**
     * Id 78 is the first entry in the Swiper category that still names a SwiperType, so hardware
     * with a swiper type is spread over both the Swiper and PaymentTerminal categories.
     */
    RoamRP450SemiIntegratedTsys(78, HardwareType.Swiper, SwiperType.RoamRP450Terminal, "ROAM RP450 with TSYS"),
    VerifoneCarbonProTsysSierraTerminal(79, HardwareType.PaymentTerminal, SwiperType.VerifoneCarbonProTsysSierra, "Verifone Carbon with TSYS Sierra"),

    ImsMoby3000(80, HardwareType.Swiper, SwiperType.IngenicoMoby3000, "Ingenico Moby/3000"),
    ImsRP457Bt(81, HardwareType.Swiper, SwiperType.IngenicoRP457Bt, "Ingenico RP450 - BT"),
    RoamRP457BtSemiIntegratedTsys(82, HardwareType.Swiper, SwiperType.IngenicoRP457BtTSYS, "ROAM RP450-BT with TSYS"),
    RoamMoby3000SemiIntegratedTsys(83, HardwareType.Swiper, SwiperType.IngenicoMoby3000Tsys, "ROAM Moby 3000 with TSYS"),
    RoamMoby8500SemiIntegratedTsys(84, HardwareType.Swiper, SwiperType.IngenicoMoby8500Tsys, "ROAM Moby 8500 with TSYS"),

    /**
     * Ids 86 and 88 are deprecated but are still returned by fromId; ids 91 and 92 carry the same
     * swiper types and display names under PaymentTerminal, so fromId(86) and fromId(91) both lead
     * to SwiperType id 100036.
     */
    @Deprecated
    RoamMoby8500SemiIntegratedProPay_Mobile(86, HardwareType.Swiper, SwiperType.IngenicoMoby8500ProPay, "ROAM Moby 8500 with ProPay"),
    TaotronicsTTBS030(87, HardwareType.Scanner, null, "Taotronics TT-BS030"),

    @Deprecated
    RoamMoby3000ProPay_Mobile(88, HardwareType.Swiper, SwiperType.IngenicoMoby3000ProPay, "ROAM Moby 3000 with ProPay"),
    /**
     * Both virtual entries have a null swiperType although one is a Swiper and the other a
     * PaymentTerminal; they share one display name and differ only by id and category.
     */
    VirtualSwiper(89, HardwareType.Swiper, null, "Virtual Terminal for Manual Processing Only"),
    VirtualTerminal(90, HardwareType.PaymentTerminal, null, "Virtual Terminal for Manual Processing Only"),
    RoamMoby8500SemiIntegratedProPay(91, HardwareType.PaymentTerminal, SwiperType.IngenicoMoby8500ProPay, "ROAM Moby 8500 with ProPay"),
    RoamMoby3000ProPay(92, HardwareType.PaymentTerminal, SwiperType.IngenicoMoby3000ProPay, "ROAM Moby 3000 with ProPay"),
    SocketS700(93, HardwareType.Scanner, null, "Socket S700");

    /**
     * The value fromId compares against; unique across the constants.
     */
    public int id;
    public HardwareType hardwareType;
    /**
     * Non-null only on entries whose hardwareType is PaymentTerminal or Swiper, and null on some
     * of those too (ids 89 and 90), so callers must check it before use.
     */
    public SwiperType swiperType;
    /**
     * Text shown for the entry; not unique, and on station-printer entries copied from a
     * receipt-printer entry.
     */
    public String displayName;

    SupportedHardware(int id, HardwareType hardwareType, SwiperType swiperType, String displayName)
    {
        this.id = id;
        this.hardwareType = hardwareType;
        this.swiperType = swiperType;
        this.displayName = displayName;
    }

    /**
     * Linear scan over values(), which builds a new array on each call, returning the first
     * constant whose id equals the argument: fromId(27) gives the station entry declared with 27,
     * and fromId(16) finds nothing.
     */
    public static SupportedHardware fromId(int id)
    {
        for (SupportedHardware val : SupportedHardware.values())
        {
            if (val.id == id)
            {
                return val;
            }
        }
        // An unknown id yields null rather than an exception, so every caller must handle that
        // case.
        return null;
    }
}
