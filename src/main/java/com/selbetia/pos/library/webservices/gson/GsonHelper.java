/*
 * Builds the Gson instances used by the web-service layer. The instance for writing has only
 * serializers registered, and the instance for reading has only the matching deserializers. Most
 * adapters turn an enum into the integer in its key or id field and back through fromKey or
 * fromId, so a value round-trips only when JSON written by createGsonWithExclusion is read by
 * createGson. Dates travel as UTC ISO text with no zone suffix, a Cart as its own JSON held inside
 * a string, and a Bitmap as Base64 PNG text. The two map helpers at the end run a String-to-String
 * map through these builders, and the writing builder can also drop a fixed list of field names.
 */
package com.selbetia.pos.library.webservices.gson;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.BrandSupportType;
import com.selbetia.pos.library.webservices.enums.CardDataSourceType;
import com.selbetia.pos.library.webservices.enums.CategoryType;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.CreditCardProviderType;
import com.selbetia.pos.library.webservices.enums.CustomFieldDataType;
import com.selbetia.pos.library.webservices.enums.CustomFieldInputType;
import com.selbetia.pos.library.webservices.enums.CustomFieldType;
import com.selbetia.pos.library.webservices.enums.CustomTenderFieldType;
import com.selbetia.pos.library.webservices.enums.CustomTenderInputType;
import com.selbetia.pos.library.webservices.enums.DayOfMonthType;
import com.selbetia.pos.library.webservices.enums.DayOfWeekType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.FairStatusType;
import com.selbetia.pos.library.webservices.enums.FairType;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.selbetia.pos.library.webservices.enums.GiftCardProviderType;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.MessageType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.enums.MonthlyIntervalType;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.PINType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.enums.ReceiptOption;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.library.webservices.enums.RequestType;
import com.selbetia.pos.library.webservices.enums.ScheduleType;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.enums.TaxApplicationType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TimeZoneType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.library.webservices.enums.UnitOfMeasurementType;
import com.selbetia.pos.library.webservices.enums.ValidationType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

/**
 * Holds only static factories, static nested adapter classes and static map helpers, so nothing is
 * kept between calls and every factory call assembles a new GsonBuilder from scratch.
 */
public class GsonHelper {

    /**
     * Produces the writing-side Gson. Every adapter registered here is a JsonSerializer, so
     * parsing with this instance falls back to Gson's default handling for these types instead of
     * the key, id, date, cart and Base64 forms. Passing true also strips the field names listed in
     * ExceptionFieldExclusionStrategy; passing false keeps those fields in the output.
     */
    public static Gson createGsonWithExclusion(boolean shouldExcludeExceptionFields) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        //@formatter:off
		//Custom (de)serializer methods for HttpStatusCode, DateTime, and Bitmap
		gsonBuilder.registerTypeAdapter(HttpStatusCode.class, new HttpStatusCodeSerializer());
		// registerTypeAdapter binds exactly java.util.Date and no subtype, so only fields declared
		// as Date get the UTC text form from DateSerializer.
		gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
		// The Cart is written as a string that holds the text from Cart.toJson, not as a nested
		// object, so the reading side must use CartDeserializer to unwrap it again.
		gsonBuilder.registerTypeAdapter(Cart.class, new CartSerializer());
		// A Bitmap field is inlined as Base64 PNG text, so the size of the request grows with the
		// image's compressed size.
		gsonBuilder.registerTypeAdapter(Bitmap.class, new BitmapSerializer());
		// CardDataSourceType is written from its id field rather than key, as are SwiperType,
		// SupportedHardware, HardwareType and ConnectionType; the reading builder pairs these with
		// fromId.
		gsonBuilder.registerTypeAdapter(CardDataSourceType.class, new CardDataSourceTypeSerializer());
		gsonBuilder.registerTypeAdapter(CategoryType.class, new CategoryTypeSerializer());
		gsonBuilder.registerTypeAdapter(ExceptionCode.class, new ExceptionCodeSerializer());
		gsonBuilder.registerTypeAdapter(PaymentType.class, new PaymentTypeSerializer());
		gsonBuilder.registerTypeAdapter(PaymentCardType.class, new PaymentCardTypeSerializer());
		gsonBuilder.registerTypeAdapter(ReceiptType.class, new ReceiptTypeSerializer());
		gsonBuilder.registerTypeAdapter(ReceiptOption.class, new ReceiptOptionSerializer());
		gsonBuilder.registerTypeAdapter(PINType.class, new PINTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderMethod.class, new TenderMethodSerializer());
		gsonBuilder.registerTypeAdapter(TransactionSourceType.class, new TransactionSourceTypeSerializer());
		gsonBuilder.registerTypeAdapter(TransactionStatusType.class, new TransactionStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(TransactionType.class, new TransactionTypeSerializer());
		gsonBuilder.registerTypeAdapter(RequestType.class, new RequestTypeSerializer());
		gsonBuilder.registerTypeAdapter(TaxApplicationType.class, new TaxApplicationTypeSerializer());
		gsonBuilder.registerTypeAdapter(CreditCardProviderType.class, new CreditCardProviderTypeSerializer());
		gsonBuilder.registerTypeAdapter(GiftCardProviderType.class, new GiftCardProviderTypeSerializer());
		gsonBuilder.registerTypeAdapter(LoyaltyProviderType.class, new LoyaltyProviderTypeSerializer());
		gsonBuilder.registerTypeAdapter(ProviderType.class, new ProviderTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderCreditStatusType.class, new TenderCreditStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderStatusType.class, new TenderStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderType.class, new TenderTypeSerializer());
		gsonBuilder.registerTypeAdapter(SwiperType.class, new SwiperTypeSerializer());
		gsonBuilder.registerTypeAdapter(DeviceType.class, new DeviceTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderProgramType.class, new TenderProgramTypeSerializer());
		gsonBuilder.registerTypeAdapter(TenderProgramValueType.class, new TenderProgramValueTypeSerializer());
		gsonBuilder.registerTypeAdapter(LoyaltyProgramType.class, new LoyaltyProgramTypeSerializer());
		gsonBuilder.registerTypeAdapter(GiftCardMetaDataType.class, new GiftCardMetaDataTypeSerializer());
		gsonBuilder.registerTypeAdapter(TransferType.class, new TransferTypeSerializer());
		gsonBuilder.registerTypeAdapter(AvsType.class, new AvsTypeSerializer());
		gsonBuilder.registerTypeAdapter(GlyphType.class, new GlyphTypeSerializer());
		gsonBuilder.registerTypeAdapter(TipMethod.class, new TipMethodSerializer());
		gsonBuilder.registerTypeAdapter(SignatureMethod.class, new SignatureMethodSerializer());
		gsonBuilder.registerTypeAdapter(AccountType.class, new AccountTypeSerializer());
		gsonBuilder.registerTypeAdapter(TimeZoneType.class, new TimeZoneTypeSerializer());
		gsonBuilder.registerTypeAdapter(DiscountType.class, new DiscountTypeSerializer());
		gsonBuilder.registerTypeAdapter(DiscountLevelType.class, new DiscountLevelTypeSerializer());
		gsonBuilder.registerTypeAdapter(ModifierPrintType.class, new ModifierPrintTypeSerializer());
		gsonBuilder.registerTypeAdapter(SupportedHardware.class, new SupportedHardwareSerializer());
		gsonBuilder.registerTypeAdapter(HardwareType.class, new HardwareTypeSerializer());
		gsonBuilder.registerTypeAdapter(ConnectionType.class, new ConnectionTypeSerializer());
		gsonBuilder.registerTypeAdapter(DayOfWeekType.class, new DayOfWeekTypeSerializer());
		gsonBuilder.registerTypeAdapter(DayOfMonthType.class, new DayOfMonthTypeSerializer());
		gsonBuilder.registerTypeAdapter(PayPeriodType.class, new PayPeriodTypeSerializer());
		gsonBuilder.registerTypeAdapter(ShiftStatusType.class, new ShiftStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(MessageType.class, new MessageTypeSerializer());
		gsonBuilder.registerTypeAdapter(ValidationType.class, new ValidationTypeSerializer());
		gsonBuilder.registerTypeAdapter(NoteType.class, new NoteTypeSerializer());
		gsonBuilder.registerTypeAdapter(BrandSupportType.class, new BrandSupportTypeSerializer());
		gsonBuilder.registerTypeAdapter(FairType.class, new FairTypeSerializer());
		gsonBuilder.registerTypeAdapter(FairStatusType.class, new FairStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(CustomTenderFieldType.class, new CustomTenderFieldTypeSerializer());
		gsonBuilder.registerTypeAdapter(CustomTenderInputType.class, new CustomTenderInputTypeSerializer());
		gsonBuilder.registerTypeAdapter(MonthlyIntervalType.class, new MonthlyIntervalTypeSerializer());
		gsonBuilder.registerTypeAdapter(ScheduleType.class, new ScheduleTypeSerializer());
		gsonBuilder.registerTypeAdapter(DiscountMode.class, new DiscountModeSerializer());
		gsonBuilder.registerTypeAdapter(NotificationType.class, new NotificationTypeSerializer());
		gsonBuilder.registerTypeAdapter(DiscountMethodType.class, new DiscountMethodTypeSerializer());
		gsonBuilder.registerTypeAdapter(UnitOfMeasurementType.class, new UnitOfMeasurementTypeSerializer());
		gsonBuilder.registerTypeAdapter(LoyaltyLookUpType.class, new LoyaltyLookUpTypeSerializer());
		gsonBuilder.registerTypeAdapter(GatewayGiftCardCapabilities.class, new GatewayGiftCardCapabilitiesSerializer());
		gsonBuilder.registerTypeAdapter(FeeStatusType.class, new FeeStatusTypeSerializer());
		gsonBuilder.registerTypeAdapter(RegisterImageType.class, new RegisterImageTypeSerializer());
		gsonBuilder.registerTypeAdapter(CustomFieldDataType.class, new CustomFieldDataTypeSerializer());
		gsonBuilder.registerTypeAdapter(CustomFieldInputType.class, new CustomFieldInputTypeSerializer());
		// Permission is written as its key, which is the number PermissionDeserializer passes to
		// fromKey on the reading side.
		gsonBuilder.registerTypeAdapter(Permission.class, new PermissionSerializer());
		// A new enum type needs both a serializer here and a deserializer in createGson; if only
		// one side is registered, the other side uses Gson's default enum form and the two no
		// longer agree.
		gsonBuilder.registerTypeAdapter(CustomFieldType.class, new CustomFieldTypeSerializer());
		//@formatter:on

        if(shouldExcludeExceptionFields) {
            // The strategy matches fields by name only, so a field with one of the listed names is
            // left out of the output in any class in the written object graph, not only in
            // exception types.
            gsonBuilder.setExclusionStrategies(new ExceptionFieldExclusionStrategy());
        }
        // By default Gson writes characters such as <, >, &, = and ' as unicode escapes. With this
        // call a value such as a&b is written literally. Only the writing builder sets this, since
        // escaping affects output alone.
        gsonBuilder.disableHtmlEscaping();
        // Gson instances are immutable and may be shared across threads, but this method caches
        // nothing, so every call pays for building the whole adapter set again.
        return gsonBuilder.create();
    }

    /**
     * Produces the reading-side Gson. Every adapter registered here is a JsonDeserializer, so
     * writing with this instance does not produce the integer, date, cart or Base64 forms these
     * readers expect. No exclusion strategy is applied, so any field present in the input is read.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        //@formatter:off
		//Custom (de)serializer methods for HttpStatusCode, DateTime, and Bitmap
		gsonBuilder.registerTypeAdapter(HttpStatusCode.class, new HttpStatusCodeDeserializer());
		// A date string without an offset is taken as UTC, which matches what DateSerializer
		// writes, so a written Date reads back as the same instant.
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		// Expects the string form that CartSerializer writes; a Cart sent as a nested object is
		// not accepted here.
		gsonBuilder.registerTypeAdapter(Cart.class, new CartDeserializer());
		// Decodes the Base64 PNG text that BitmapSerializer writes back into a Bitmap.
		gsonBuilder.registerTypeAdapter(Bitmap.class, new BitmapDeserializer());
		// Paired with CardDataSourceTypeSerializer, which writes the id field, so this reader
		// resolves the number through fromId.
		gsonBuilder.registerTypeAdapter(CardDataSourceType.class, new CardDataSourceTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CategoryType.class, new CategoryTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ExceptionCode.class, new ExceptionCodeDeserializer());
		gsonBuilder.registerTypeAdapter(PaymentType.class, new PaymentTypeDeserializer());
		gsonBuilder.registerTypeAdapter(PaymentCardType.class, new PaymentCardTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ReceiptType.class, new ReceiptTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ReceiptOption.class, new ReceiptOptionDeserializer());
		gsonBuilder.registerTypeAdapter(PINType.class, new PINTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderMethod.class, new TenderMethodDeserializer());
		gsonBuilder.registerTypeAdapter(TransactionSourceType.class, new TransactionSourceTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TransactionStatusType.class, new TransactionStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TransactionType.class, new TransactionTypeDeserializer());
		gsonBuilder.registerTypeAdapter(RequestType.class, new RequestTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TaxApplicationType.class, new TaxApplicationTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CreditCardProviderType.class, new CreditCardProviderTypeDeserializer());
		gsonBuilder.registerTypeAdapter(GiftCardProviderType.class, new GiftCardProviderTypeDeserializer());
		gsonBuilder.registerTypeAdapter(LoyaltyProviderType.class, new LoyaltyProviderTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ProviderType.class, new ProviderTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderCreditStatusType.class, new TenderCreditStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderStatusType.class, new TenderStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderType.class, new TenderTypeDeserializer());
		// Permission is read from its numeric key, the form PermissionSerializer writes.
		gsonBuilder.registerTypeAdapter(Permission.class, new PermissionDeserializer());
		// Registration order does not matter, because each call binds a different class;
		// Permission being listed earlier here than in the writing builder has no effect.
		gsonBuilder.registerTypeAdapter(SwiperType.class, new SwiperTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DeviceType.class, new DeviceTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderProgramType.class, new TenderProgramTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TenderProgramValueType.class, new TenderProgramValueTypeDeserializer());
		gsonBuilder.registerTypeAdapter(LoyaltyProgramType.class, new LoyaltyProgramTypeDeserializer());
		gsonBuilder.registerTypeAdapter(GiftCardMetaDataType.class, new GiftCardMetaDataTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TransferType.class, new TransferTypeDeserializer());
		gsonBuilder.registerTypeAdapter(AvsType.class, new AvsTypeDeserializer());
		gsonBuilder.registerTypeAdapter(GlyphType.class, new GlyphTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TipMethod.class, new TipMethodDeserializer());
		gsonBuilder.registerTypeAdapter(SignatureMethod.class, new SignatureMethodDeserializer());
		gsonBuilder.registerTypeAdapter(AccountType.class, new AccountTypeDeserializer());
		gsonBuilder.registerTypeAdapter(TimeZoneType.class, new TimeZoneTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DiscountType.class, new DiscountTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DiscountLevelType.class, new DiscountLevelTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ModifierPrintType.class, new ModifierPrintTypeDeserializer());
		gsonBuilder.registerTypeAdapter(SupportedHardware.class, new SupportedHardwareDeserializer());
		gsonBuilder.registerTypeAdapter(HardwareType.class, new HardwareTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ConnectionType.class, new ConnectionTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DayOfWeekType.class, new DayOfWeekTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DayOfMonthType.class, new DayOfMonthTypeDeserializer());
		gsonBuilder.registerTypeAdapter(PayPeriodType.class, new PayPeriodTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ShiftStatusType.class, new ShiftStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(MessageType.class, new MessageTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ValidationType.class, new ValidationTypeDeserializer());
		gsonBuilder.registerTypeAdapter(NoteType.class, new NoteTypeDeserializer());
		gsonBuilder.registerTypeAdapter(BrandSupportType.class, new BrandSupportTypeDeserializer());
		gsonBuilder.registerTypeAdapter(FairType.class, new FairTypeDeserializer());
		gsonBuilder.registerTypeAdapter(FairStatusType.class, new FairStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CustomTenderFieldType.class, new CustomTenderFieldTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CustomTenderInputType.class, new CustomTenderInputTypeDeserializer());
		gsonBuilder.registerTypeAdapter(MonthlyIntervalType.class, new MonthlyIntervalTypeDeserializer());
		gsonBuilder.registerTypeAdapter(ScheduleType.class, new ScheduleTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DiscountMode.class, new DiscountModeDeserializer());
		gsonBuilder.registerTypeAdapter(NotificationType.class, new NotificationTypeDeserializer());
		gsonBuilder.registerTypeAdapter(DiscountMethodType.class, new DiscountMethodTypeDeserializer());
		gsonBuilder.registerTypeAdapter(UnitOfMeasurementType.class, new UnitOfMeasurementTypeDeserializer());
		gsonBuilder.registerTypeAdapter(LoyaltyLookUpType.class, new LoyaltyLookUpTypeDeserializer());
		gsonBuilder.registerTypeAdapter(GatewayGiftCardCapabilities.class, new GatewayGiftCardCapabilitiesDeserializer());
		gsonBuilder.registerTypeAdapter(FeeStatusType.class, new FeeStatusTypeDeserializer());
		gsonBuilder.registerTypeAdapter(RegisterImageType.class, new RegisterImageTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CustomFieldDataType.class, new CustomFieldDataTypeDeserializer());
		gsonBuilder.registerTypeAdapter(CustomFieldInputType.class, new CustomFieldInputTypeDeserializer());
		// This is the last of the readers; together with the list in createGsonWithExclusion it
		// fixes which types use a custom wire form.
		gsonBuilder.registerTypeAdapter(CustomFieldType.class, new CustomFieldTypeDeserializer());
		//@formatter:on

        return gsonBuilder.create();
    }

    /**
     * Drops a field whenever its name equals one of the listed names, whatever its declaring class
     * or type. Renaming such a field in a model class changes whether it is written.
     */
    private static class ExceptionFieldExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Names are compared exactly and are case-sensitive. Example: an object with fields
            // mMessage and mTotal is written with only mTotal, while a field named mmessage would
            // still be written.
            return fieldAttributes.getName().equals("mMessage") ||
                    fieldAttributes.getName().equals("mMessageDetails") ||
                    fieldAttributes.getName().equals("mExceptionCode") ||
                    fieldAttributes.getName().equals("mExceptionType") ||
                    fieldAttributes.getName().equals("mExceptionTitle") ||
                    fieldAttributes.getName().equals("mIsInternalError") ||
                    fieldAttributes.getName().equals("mExceptionId") ||
                    fieldAttributes.getName().equals("mConflictHttpStatusCode") ||
                    fieldAttributes.getName().equals("mObject");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Returning false keeps every class eligible, so exclusion happens only at the level
            // of single fields.
            return false;
        }
    }

    /**
     * Declared public, unlike most adapters here, so code outside GsonHelper can call it. It
     * writes a Date as UTC text that has no zone designator.
     */
    public static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
            // serialize only delegates; toJsonElement does the formatting and can be called
            // directly with a Date.
            return toJsonElement(date, typeOfSrc, context);
        }

        public JsonElement toJsonElement(Date date, Type typeOfSrc, JsonSerializationContext context) {
            //Force date into UtcDateTime & remove Z
            DateTime dateTime = new DateTime(date);
            // new DateTime(date) carries the device's default zone; withZone keeps the same
            // instant and only shifts the field values. Example: 16:30:15.250 in a default zone of
            // UTC+2 becomes 14:30:15.250 in UTC.
            DateTime utcDateTime = dateTime.withZone(DateTimeZone.UTC);
            // ISODateTimeFormat.dateTime prints the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZZ, and for a
            // zero UTC offset the zone part prints as the single letter Z.
            DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
            // After the Z is removed, text such as ...T14:30:15.250 carries no offset, so the
            // reader must treat it as UTC. replace removes every Z, and the digits, dashes, colons
            // and T of this pattern contain no other Z.
            String stringValue = formatter.print(utcDateTime).replace("Z", "");
            // The result is a JSON string, so a Date always appears quoted in the output.
            return new JsonPrimitive(stringValue);
        }
    }

    /**
     * A raw JsonDeserializer, so deserialize returns Object; the Date built in fromJsonElement is
     * what ends up in the field.
     */
    public static class DateDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public Date fromJsonElement(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Starts as null so that any parse failure yields a null Date instead of an exception,
            // and the rest of the document is still read.
            Date date = null;
            try {
                // toString returns the JSON text of the element, including the surrounding quotes
                // of a string value; stripping them leaves the bare ISO text for the parser.
                String jsonString = json.toString().replace("\"", "");
                // dateTimeParser accepts ISO date and date-time forms with or without fraction and
                // offset. withZoneUTC makes text without an offset UTC, and text with an offset is
                // read at that offset. Example: T14:30:15.250 and T16:30:15.250+02:00 give the
                // same Date.
                date = ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(jsonString).toDate();
            } catch (Exception e) {
                // The failure is logged and swallowed, so callers see a null Date rather than a
                // JsonParseException. This differs from the enum readers below, whose exceptions
                // abort the whole parse.
                PosLogger.logThrowable(e);
            }
            return date;
        }
    }

    /**
     * Puts the Cart's own JSON inside a string value, so the outer document holds escaped JSON
     * text instead of a nested object.
     */
    private static class CartSerializer implements JsonSerializer<Cart> {
        @Override
        public JsonElement serialize(Cart value, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(value, typeOfSrc, context);
        }

        public JsonElement toJsonElement(Cart value, Type typeOfSrc, JsonSerializationContext context) {
            // The JsonSerializationContext is not passed on, so the layout inside the string is
            // decided by Cart.toJson alone, not by the adapters registered on this builder.
            String cartAsjsonString = value.toJson();
            // Wrapping the text in a JsonPrimitive makes Gson quote it and escape its inner
            // quotes, for example {"a":1} is written as "{\"a\":1}".
            return new JsonPrimitive(cartAsjsonString);
        }
    }

    /**
     * Reverses CartSerializer by taking the inner JSON text out of a string value and handing it
     * to Cart.
     */
    private static class CartDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public Cart fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            // getAsString needs a string primitive such as the one CartSerializer writes; a JSON
            // object in this position throws UnsupportedOperationException instead of being
            // parsed.
            String jsonString = value.getAsString();
            // A new Cart is created and the value that fromJson returns, not necessarily that
            // instance, becomes the field's value.
            return new Cart().fromJson(jsonString);
        }
    }

    /**
     * Encodes an image as a single Base64 string so it can sit inside a JSON value.
     */
    private static class BitmapSerializer implements JsonSerializer<Bitmap> {
        @Override
        public JsonElement serialize(Bitmap value, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(value, typeOfSrc, context);
        }

        public JsonElement toJsonElement(Bitmap value, Type typeOfSrc, JsonSerializationContext context) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; the stream receives
            // the complete compressed pixel data.
            value.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] image = stream.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, so no newline characters end up inside
            // the JSON string. Every 3 bytes become 4 characters, so a 3,000-byte PNG yields 4,000
            // characters.
            String imageInJson = Base64.encodeToString(image, Base64.NO_WRAP);
            return new JsonPrimitive(imageInJson);
        }
    }

    /**
     * Turns the Base64 string written by BitmapSerializer back into a Bitmap.
     */
    private static class BitmapDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public Bitmap fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            // DEFAULT decoding accepts the unwrapped text written above. Text that is not valid
            // Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
            byte[] base64ImageBytes = Base64.decode(value.getAsString(), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, so the field
            // can end up null without any error being raised.
            return BitmapFactory.decodeByteArray(base64ImageBytes, 0, base64ImageBytes.length);
        }
    }

    /**
     * Reads the status as an integer and resolves it through fromKey. JsonPrimitive.getAsInt also
     * accepts numeric text, so both 404 and "404" reach fromKey(404).
     */
    private static class HttpStatusCodeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public HttpStatusCode fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            // A fractional number is truncated by getAsInt, so 404.9 becomes 404, and text that is
            // not a number throws NumberFormatException. Which constant an unknown number gives is
            // left to fromKey.
            return HttpStatusCode.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key field as the JSON value, which is the same number HttpStatusCodeDeserializer
     * later passes to fromKey.
     */
    private static class HttpStatusCodeSerializer implements JsonSerializer<HttpStatusCode> {
        @Override
        public JsonElement serialize(HttpStatusCode src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(HttpStatusCode src, Type typeOfSrc, JsonSerializationContext context) {
            // Only the key is written, so the constant's name and any other fields never appear in
            // the output.
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves the number through ExceptionCode.fromKey; the result for a number no constant holds
     * is decided by fromKey, not here.
     */
    private static class ExceptionCodeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ExceptionCode fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ExceptionCode.fromKey(value.getAsInt());
        }
    }

    /**
     * When the exclusion strategy is on, a field named mExceptionCode is left out before this
     * serializer is ever used for it; ExceptionCode fields with other names are still written as
     * their key.
     */
    private static class ExceptionCodeSerializer implements JsonSerializer<ExceptionCode> {
        @Override
        public JsonElement serialize(ExceptionCode src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ExceptionCode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Uses fromId rather than fromKey, to match the serializer below, which writes the id field;
     * reading this number through fromKey would use the wrong lookup.
     */
    private static class CardDataSourceTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CardDataSourceType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CardDataSourceType.fromId(value.getAsInt());
        }
    }

    /**
     * Writes src.id, and the reader takes it back with getAsInt, so the id has to be a number or
     * numeric text for the value to round-trip.
     */
    private static class CardDataSourceTypeSerializer implements JsonSerializer<CardDataSourceType> {
        @Override
        public JsonElement serialize(CardDataSourceType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CardDataSourceType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id);
        }
    }

    /**
     * When the JSON has no such field, Gson never calls this method, so the model keeps whatever
     * value its constructor or initializer set.
     */
    private static class CategoryTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CategoryType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CategoryType.fromKey(value.getAsInt());
        }
    }

    /**
     * The reader and writer for CategoryType sit in different builders, so changing a constant's
     * key changes the number that both sides must agree on.
     */
    private static class CategoryTypeSerializer implements JsonSerializer<CategoryType> {
        @Override
        public JsonElement serialize(CategoryType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CategoryType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * getAsInt accepts both a JSON number and numeric text, so 3 and "3" both reach
     * PaymentType.fromKey(3).
     */
    private static class PaymentTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public PaymentType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return PaymentType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes only the key field; the constant's name and any other state are not part of the
     * output.
     */
    private static class PaymentTypeSerializer implements JsonSerializer<PaymentType> {
        @Override
        public JsonElement serialize(PaymentType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(PaymentType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A boolean such as true reaches getAsInt as the text true and fails with
     * NumberFormatException, which propagates out of the parse.
     */
    private static class PaymentCardTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public PaymentCardType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return PaymentCardType.fromKey(value.getAsInt());
        }
    }

    /**
     * src.key is read directly from the field, and the enum lives in another package, so the field
     * must stay public for this code to compile.
     */
    private static class PaymentCardTypeSerializer implements JsonSerializer<PaymentCardType> {
        @Override
        public JsonElement serialize(PaymentCardType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(PaymentCardType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Uses the raw JsonDeserializer signature, which is why deserialize returns Object while
     * fromJsonElement returns ReceiptType.
     */
    private static class ReceiptTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ReceiptType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ReceiptType.fromKey(value.getAsInt());
        }
    }

    /**
     * A List of ReceiptType values passes each element through this serializer, so it is written
     * as an array of keys such as [2,5].
     */
    private static class ReceiptTypeSerializer implements JsonSerializer<ReceiptType> {
        @Override
        public JsonElement serialize(ReceiptType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ReceiptType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A JSON array with one element, such as [4], is unwrapped by JsonArray.getAsInt and read as
     * 4; a longer or empty array throws IllegalStateException.
     */
    private static class ReceiptOptionDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ReceiptOption fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ReceiptOption.fromKey(value.getAsInt());
        }
    }

    /**
     * Whatever number is written here is exactly the argument ReceiptOptionDeserializer passes to
     * fromKey when the JSON is read back.
     */
    private static class ReceiptOptionSerializer implements JsonSerializer<ReceiptOption> {
        @Override
        public JsonElement serialize(ReceiptOption src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ReceiptOption src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A JSON object in this position fails, since JsonObject.getAsInt throws
     * UnsupportedOperationException; only primitives and one-element arrays resolve to a number.
     */
    private static class PINTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public PINType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return PINType.fromKey(value.getAsInt());
        }
    }

    /**
     * If two constants share a key, both are written as the same number and only the constant that
     * fromKey returns comes back on read.
     */
    private static class PINTypeSerializer implements JsonSerializer<PINType> {
        @Override
        public JsonElement serialize(PINType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(PINType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A number outside the int range is narrowed: 3000000000 is parsed as a long and cast, giving
     * -1294967296 before fromKey sees it.
     */
    private static class TenderMethodDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderMethod fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderMethod.fromKey(value.getAsInt());
        }
    }

    /**
     * Used for TenderMethod values wherever they appear in the written graph, including inside
     * lists and nested objects.
     */
    private static class TenderMethodSerializer implements JsonSerializer<TenderMethod> {
        @Override
        public JsonElement serialize(TenderMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A fraction is truncated toward zero by getAsInt, so 2.9 reaches fromKey as 2.
     */
    private static class TransactionSourceTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TransactionSourceType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TransactionSourceType.fromKey(value.getAsInt());
        }
    }

    /**
     * When a TenderMethod or other enum is used as a map key, Gson writes the key with
     * String.valueOf of the constant, not through this serializer; only map values and fields use
     * the key number.
     */
    private static class TransactionSourceTypeSerializer implements JsonSerializer<TransactionSourceType> {
        @Override
        public JsonElement serialize(TransactionSourceType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TransactionSourceType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Negative numbers pass through getAsInt unchanged, so -1 reaches fromKey as -1; whether that
     * matches a constant is up to fromKey.
     */
    private static class TransactionStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TransactionStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TransactionStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key as it is when the object is serialized, so the output follows the enum's
     * current key table.
     */
    private static class TransactionStatusTypeSerializer implements JsonSerializer<TransactionStatusType> {
        @Override
        public JsonElement serialize(TransactionStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TransactionStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * typeOfSrc and context are not used, so the result depends only on the JSON value itself.
     */
    private static class TenderCreditStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderCreditStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderCreditStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * serialize only delegates; toJsonElement holds the conversion and returns a JsonPrimitive
     * built from the key.
     */
    private static class TenderCreditStatusTypeSerializer implements JsonSerializer<TenderCreditStatusType> {
        @Override
        public JsonElement serialize(TenderCreditStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderCreditStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Text with surrounding spaces, such as " 5", fails in Integer.parseInt and throws
     * NumberFormatException rather than being trimmed.
     */
    private static class TenderStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * Pairs with TenderStatusTypeDeserializer, so a status written here reads back unchanged
     * through createGson.
     */
    private static class TenderStatusTypeSerializer implements JsonSerializer<TenderStatusType> {

        @Override
        public JsonElement serialize(TenderStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * An empty string value fails in Integer.parseInt with NumberFormatException, and the
     * exception ends the whole fromJson call.
     */
    private static class TenderTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of TenderType; the reading builder resolves that number through
     * TenderType.fromKey.
     */
    private static class TenderTypeSerializer implements JsonSerializer<TenderType> {
        @Override
        public JsonElement serialize(TenderType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Leading zeros in text are accepted, so "07" reaches fromKey as 7, and a leading plus sign as
     * in "+7" also gives 7.
     */
    private static class TransactionTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TransactionType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TransactionType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of TransactionType as the JSON value; nothing else about the constant is
     * written.
     */
    private static class TransactionTypeSerializer implements JsonSerializer<TransactionType> {
        @Override
        public JsonElement serialize(TransactionType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TransactionType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * A JSON number in exponent form such as 5e0 is read as 5, but the same text sent as the
     * string "5e0" throws NumberFormatException.
     */
    private static class RequestTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public RequestType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return RequestType.fromKey(value.getAsInt());
        }
    }

    /**
     * The key written here is what RequestTypeDeserializer hands back to fromKey, so changing a
     * key changes the wire value for both sides.
     */
    private static class RequestTypeSerializer implements JsonSerializer<RequestType> {
        @Override
        public JsonElement serialize(RequestType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(RequestType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Any exception from getAsInt or fromKey is not caught here, unlike in DateDeserializer, so
     * one bad value fails the whole document.
     */
    private static class TaxApplicationTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TaxApplicationType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TaxApplicationType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of TaxApplicationType; the constant's name is not sent.
     */
    private static class TaxApplicationTypeSerializer implements JsonSerializer<TaxApplicationType> {
        @Override
        public JsonElement serialize(TaxApplicationType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TaxApplicationType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves the number through CreditCardProviderType.fromKey; unknown numbers are handled by
     * fromKey itself.
     */
    private static class CreditCardProviderTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CreditCardProviderType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CreditCardProviderType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key for CreditCardProviderType, which pairs with fromKey on the reading side.
     */
    private static class CreditCardProviderTypeSerializer implements JsonSerializer<CreditCardProviderType> {
        @Override
        public JsonElement serialize(CreditCardProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CreditCardProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Reads GiftCardProviderType from an integer key; numeric text is accepted as well as a JSON
     * number.
     */
    private static class GiftCardProviderTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public GiftCardProviderType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return GiftCardProviderType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the GiftCardProviderType key, so the provider travels as a number only.
     */
    private static class GiftCardProviderTypeSerializer implements JsonSerializer<GiftCardProviderType> {
        @Override
        public JsonElement serialize(GiftCardProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(GiftCardProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves LoyaltyProviderType through fromKey; a fractional value is truncated first, so 1.5
     * becomes 1.
     */
    private static class LoyaltyProviderTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public LoyaltyProviderType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return LoyaltyProviderType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of LoyaltyProviderType, the number the matching reader expects.
     */
    private static class LoyaltyProviderTypeSerializer implements JsonSerializer<LoyaltyProviderType> {
        @Override
        public JsonElement serialize(LoyaltyProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(LoyaltyProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves ProviderType through fromKey, using the same integer conventions as the other
     * key-based readers.
     */
    private static class ProviderTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ProviderType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ProviderType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of ProviderType; a List of providers becomes an array of these numbers.
     */
    private static class ProviderTypeSerializer implements JsonSerializer<ProviderType> {
        @Override
        public JsonElement serialize(ProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ProviderType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * DeviceType uses key and fromKey, unlike SwiperType and the hardware types, which use id and
     * fromId.
     */
    private static class DeviceTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DeviceType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DeviceType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key field of DeviceType, not an id.
     */
    private static class DeviceTypeSerializer implements JsonSerializer<DeviceType> {
        @Override
        public JsonElement serialize(DeviceType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DeviceType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Reads a Permission from its integer key.
     */
    private static class PermissionDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public Permission fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            // The integer is resolved through Permission.fromKey, so a numeric string such as "12"
            // is accepted the same as 12.
            return Permission.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes a Permission as its integer key.
     */
    private static class PermissionSerializer implements JsonSerializer<Permission> {
        @Override
        public JsonElement serialize(Permission src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(Permission src, Type typeOfSrc, JsonSerializationContext context) {
            // A List or array of Permission values is written element by element as keys, for
            // example [1,4,9].
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves GiftCardMetaDataType through fromKey from an integer value or numeric text.
     */
    private static class GiftCardMetaDataTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public GiftCardMetaDataType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return GiftCardMetaDataType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of GiftCardMetaDataType, paired with fromKey on read.
     */
    private static class GiftCardMetaDataTypeSerializer implements JsonSerializer<GiftCardMetaDataType> {
        @Override
        public JsonElement serialize(GiftCardMetaDataType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(GiftCardMetaDataType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * LoyaltyProgramType comes from the constants package rather than the web-service enums
     * package, yet uses the same key and fromKey convention.
     */
    private static class LoyaltyProgramTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public LoyaltyProgramType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return LoyaltyProgramType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the LoyaltyProgramType key as the JSON value.
     */
    private static class LoyaltyProgramTypeSerializer implements JsonSerializer<LoyaltyProgramType> {
        @Override
        public JsonElement serialize(LoyaltyProgramType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(LoyaltyProgramType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Uses fromId, matching SwiperTypeSerializer, which writes the id field rather than a key.
     */
    private static class SwiperTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public SwiperType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return SwiperType.fromId(value.getAsInt());
        }
    }

    /**
     * Writes the id of SwiperType; the reader must use fromId, not fromKey, to resolve it.
     */
    private static class SwiperTypeSerializer implements JsonSerializer<SwiperType> {
        @Override
        public JsonElement serialize(SwiperType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(SwiperType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id);
        }
    }

    /**
     * Resolves TenderProgramType through fromKey; non-numeric text throws NumberFormatException.
     */
    private static class TenderProgramTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderProgramType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderProgramType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the TenderProgramType key, the number the matching reader resolves.
     */
    private static class TenderProgramTypeSerializer implements JsonSerializer<TenderProgramType> {
        @Override
        public JsonElement serialize(TenderProgramType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderProgramType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves TenderProgramValueType through fromKey from the integer in the JSON.
     */
    private static class TenderProgramValueTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TenderProgramValueType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TenderProgramValueType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the key of TenderProgramValueType as a single JSON value.
     */
    private static class TenderProgramValueTypeSerializer implements JsonSerializer<TenderProgramValueType> {
        @Override
        public JsonElement serialize(TenderProgramValueType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TenderProgramValueType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves TransferType through fromKey; a one-element array such as [2] is also read as 2.
     */
    private static class TransferTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TransferType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TransferType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the TransferType key; the constant's name is not part of the output.
     */
    private static class TransferTypeSerializer implements JsonSerializer<TransferType> {
        @Override
        public JsonElement serialize(TransferType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TransferType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves AvsType through fromKey from an integer or numeric text.
     */
    private static class AvsTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public AvsType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return AvsType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the AvsType key, which the reading builder resolves through fromKey.
     */
    private static class AvsTypeSerializer implements JsonSerializer<AvsType> {
        @Override
        public JsonElement serialize(AvsType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(AvsType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves GlyphType through fromKey; a boolean value fails with NumberFormatException.
     */
    private static class GlyphTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public GlyphType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return GlyphType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the GlyphType key as the JSON value.
     */
    private static class GlyphTypeSerializer implements JsonSerializer<GlyphType> {
        @Override
        public JsonElement serialize(GlyphType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(GlyphType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves TipMethod through fromKey; a fraction such as 1.9 is read as 1.
     */
    private static class TipMethodDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TipMethod fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TipMethod.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the TipMethod key, paired with fromKey on read.
     */
    private static class TipMethodSerializer implements JsonSerializer<TipMethod> {
        @Override
        public JsonElement serialize(TipMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TipMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves SignatureMethod through fromKey from the integer in the JSON.
     */
    private static class SignatureMethodDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public SignatureMethod fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return SignatureMethod.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the SignatureMethod key; a List of them becomes an array of numbers.
     */
    private static class SignatureMethodSerializer implements JsonSerializer<SignatureMethod> {
        @Override
        public JsonElement serialize(SignatureMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(SignatureMethod src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves AccountType through fromKey; a JSON object in this position throws
     * UnsupportedOperationException.
     */
    private static class AccountTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public AccountType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return AccountType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the AccountType key as the JSON value.
     */
    private static class AccountTypeSerializer implements JsonSerializer<AccountType> {
        @Override
        public JsonElement serialize(AccountType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(AccountType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * The zone travels only as a key, with no offset or zone ID text, so both sides must share the
     * same key table for TimeZoneType.
     */
    private static class TimeZoneTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public TimeZoneType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return TimeZoneType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the TimeZoneType key; no offset is written alongside it.
     */
    private static class TimeZoneTypeSerializer implements JsonSerializer<TimeZoneType> {
        @Override
        public JsonElement serialize(TimeZoneType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(TimeZoneType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves DiscountType through fromKey from an integer value.
     */
    private static class DiscountTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DiscountType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DiscountType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DiscountType key, paired with fromKey on read.
     */
    private static class DiscountTypeSerializer implements JsonSerializer<DiscountType> {
        @Override
        public JsonElement serialize(DiscountType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DiscountType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves DiscountLevelType through fromKey; numeric text such as "2" gives fromKey(2).
     */
    private static class DiscountLevelTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DiscountLevelType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DiscountLevelType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DiscountLevelType key as the JSON value.
     */
    private static class DiscountLevelTypeSerializer implements JsonSerializer<DiscountLevelType> {
        @Override
        public JsonElement serialize(DiscountLevelType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DiscountLevelType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves ModifierPrintType through fromKey from the integer in the JSON.
     */
    private static class ModifierPrintTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ModifierPrintType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ModifierPrintType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the ModifierPrintType key, the number its reader expects.
     */
    private static class ModifierPrintTypeSerializer implements JsonSerializer<ModifierPrintType> {
        @Override
        public JsonElement serialize(ModifierPrintType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ModifierPrintType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Uses fromId, matching SupportedHardwareSerializer, which writes the id field.
     */
    private static class SupportedHardwareDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public SupportedHardware fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return SupportedHardware.fromId(value.getAsInt());
        }
    }

    /**
     * Writes the id of SupportedHardware; reading it through fromKey would use the wrong lookup.
     */
    private static class SupportedHardwareSerializer implements JsonSerializer<SupportedHardware> {
        @Override
        public JsonElement serialize(SupportedHardware src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(SupportedHardware src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id);
        }
    }

    /**
     * Uses fromId, matching HardwareTypeSerializer, which writes the id field.
     */
    private static class HardwareTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public HardwareType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return HardwareType.fromId(value.getAsInt());
        }
    }

    /**
     * Writes the id of HardwareType rather than a key.
     */
    private static class HardwareTypeSerializer implements JsonSerializer<HardwareType> {
        @Override
        public JsonElement serialize(HardwareType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(HardwareType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id);
        }
    }

    /**
     * Uses fromId, matching ConnectionTypeSerializer, which writes the id field.
     */
    private static class ConnectionTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ConnectionType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ConnectionType.fromId(value.getAsInt());
        }
    }

    /**
     * Writes the id of ConnectionType, which the reader resolves through fromId.
     */
    private static class ConnectionTypeSerializer implements JsonSerializer<ConnectionType> {
        @Override
        public JsonElement serialize(ConnectionType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ConnectionType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.id);
        }
    }

    /**
     * Resolves DayOfWeekType through fromKey; the number is passed on as given, without any range
     * check here.
     */
    private static class DayOfWeekTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DayOfWeekType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DayOfWeekType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DayOfWeekType key as the JSON value.
     */
    private static class DayOfWeekTypeSerializer implements JsonSerializer<DayOfWeekType> {
        @Override
        public JsonElement serialize(DayOfWeekType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DayOfWeekType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves DayOfMonthType through fromKey; no range check is done before the lookup.
     */
    private static class DayOfMonthTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DayOfMonthType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DayOfMonthType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DayOfMonthType key, paired with fromKey on read.
     */
    private static class DayOfMonthTypeSerializer implements JsonSerializer<DayOfMonthType> {
        @Override
        public JsonElement serialize(DayOfMonthType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DayOfMonthType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves PayPeriodType through fromKey from an integer value or numeric text.
     */
    private static class PayPeriodTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public PayPeriodType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return PayPeriodType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the PayPeriodType key as the JSON value.
     */
    private static class PayPeriodTypeSerializer implements JsonSerializer<PayPeriodType> {
        @Override
        public JsonElement serialize(PayPeriodType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(PayPeriodType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves ShiftStatusType through fromKey; a missing field leaves the model's own default
     * untouched.
     */
    private static class ShiftStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ShiftStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ShiftStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the ShiftStatusType key, the number the matching reader resolves.
     */
    private static class ShiftStatusTypeSerializer implements JsonSerializer<ShiftStatusType> {
        @Override
        public JsonElement serialize(ShiftStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ShiftStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves MessageType through fromKey from the integer in the JSON.
     */
    private static class MessageTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public MessageType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return MessageType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the MessageType key; the constant's name is not sent.
     */
    private static class MessageTypeSerializer implements JsonSerializer<MessageType> {
        @Override
        public JsonElement serialize(MessageType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(MessageType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves ValidationType through fromKey; a value outside the int range is narrowed before
     * the lookup.
     */
    private static class ValidationTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ValidationType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ValidationType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the ValidationType key as the JSON value.
     */
    private static class ValidationTypeSerializer implements JsonSerializer<ValidationType> {
        @Override
        public JsonElement serialize(ValidationType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ValidationType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves NoteType through fromKey from an integer or numeric text.
     */
    private static class NoteTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public NoteType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return NoteType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the NoteType key, paired with fromKey on read.
     */
    private static class NoteTypeSerializer implements JsonSerializer<NoteType> {
        @Override
        public JsonElement serialize(NoteType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(NoteType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves BrandSupportType through fromKey from the integer in the JSON.
     */
    private static class BrandSupportTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public BrandSupportType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return BrandSupportType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the BrandSupportType key as the JSON value.
     */
    private static class BrandSupportTypeSerializer implements JsonSerializer<BrandSupportType> {
        @Override
        public JsonElement serialize(BrandSupportType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(BrandSupportType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves FairType through fromKey; an empty string throws NumberFormatException.
     */
    private static class FairTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public FairType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return FairType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the FairType key, the number its reader expects.
     */
    private static class FairTypeSerializer implements JsonSerializer<FairType> {
        @Override
        public JsonElement serialize(FairType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(FairType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves FairStatusType through fromKey from an integer value.
     */
    private static class FairStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public FairStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return FairStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the FairStatusType key as the JSON value.
     */
    private static class FairStatusTypeSerializer implements JsonSerializer<FairStatusType> {
        @Override
        public JsonElement serialize(FairStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(FairStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves CustomTenderFieldType through fromKey from the integer in the JSON.
     */
    private static class CustomTenderFieldTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CustomTenderFieldType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CustomTenderFieldType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the CustomTenderFieldType key, paired with fromKey on read.
     */
    private static class CustomTenderFieldTypeSerializer implements JsonSerializer<CustomTenderFieldType> {
        @Override
        public JsonElement serialize(CustomTenderFieldType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CustomTenderFieldType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves CustomTenderInputType through fromKey; numeric text is accepted as well as a
     * number.
     */
    private static class CustomTenderInputTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CustomTenderInputType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CustomTenderInputType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the CustomTenderInputType key as the JSON value.
     */
    private static class CustomTenderInputTypeSerializer implements JsonSerializer<CustomTenderInputType> {
        @Override
        public JsonElement serialize(CustomTenderInputType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CustomTenderInputType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves MonthlyIntervalType through fromKey from an integer value.
     */
    private static class MonthlyIntervalTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public MonthlyIntervalType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return MonthlyIntervalType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the MonthlyIntervalType key, which its reader resolves through fromKey.
     */
    private static class MonthlyIntervalTypeSerializer implements JsonSerializer<MonthlyIntervalType> {
        @Override
        public JsonElement serialize(MonthlyIntervalType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(MonthlyIntervalType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves ScheduleType through fromKey; a fraction is truncated before the lookup.
     */
    private static class ScheduleTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public ScheduleType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return ScheduleType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the ScheduleType key as the JSON value.
     */
    private static class ScheduleTypeSerializer implements JsonSerializer<ScheduleType> {
        @Override
        public JsonElement serialize(ScheduleType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(ScheduleType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves DiscountMode through fromKey from the integer in the JSON.
     */
    private static class DiscountModeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DiscountMode fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DiscountMode.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DiscountMode key, paired with fromKey on read.
     */
    private static class DiscountModeSerializer implements JsonSerializer<DiscountMode> {
        @Override
        public JsonElement serialize(DiscountMode src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DiscountMode src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves NotificationType through fromKey from an integer or numeric text.
     */
    private static class NotificationTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public NotificationType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return NotificationType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the NotificationType key as the JSON value.
     */
    private static class NotificationTypeSerializer implements JsonSerializer<NotificationType> {
        @Override
        public JsonElement serialize(NotificationType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(NotificationType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves DiscountMethodType through fromKey; a boolean value throws NumberFormatException.
     */
    private static class DiscountMethodTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public DiscountMethodType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return DiscountMethodType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the DiscountMethodType key, the number the matching reader expects.
     */
    private static class DiscountMethodTypeSerializer implements JsonSerializer<DiscountMethodType> {
        @Override
        public JsonElement serialize(DiscountMethodType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(DiscountMethodType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves UnitOfMeasurementType through fromKey from the integer in the JSON.
     */
    private static class UnitOfMeasurementTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public UnitOfMeasurementType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return UnitOfMeasurementType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the UnitOfMeasurementType key as the JSON value.
     */
    private static class UnitOfMeasurementTypeSerializer implements JsonSerializer<UnitOfMeasurementType> {
        @Override
        public JsonElement serialize(UnitOfMeasurementType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(UnitOfMeasurementType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves LoyaltyLookUpType through fromKey from an integer value.
     */
    private static class LoyaltyLookUpTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public LoyaltyLookUpType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return LoyaltyLookUpType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the LoyaltyLookUpType key, paired with fromKey on read.
     */
    private static class LoyaltyLookUpTypeSerializer implements JsonSerializer<LoyaltyLookUpType> {
        @Override
        public JsonElement serialize(LoyaltyLookUpType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(LoyaltyLookUpType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves GatewayGiftCardCapabilities through fromKey; the value is read as one integer, not
     * as a list of separate flags.
     */
    private static class GatewayGiftCardCapabilitiesDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public GatewayGiftCardCapabilities fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return GatewayGiftCardCapabilities.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the GatewayGiftCardCapabilities key as a single JSON value.
     */
    private static class GatewayGiftCardCapabilitiesSerializer implements JsonSerializer<GatewayGiftCardCapabilities> {
        @Override
        public JsonElement serialize(GatewayGiftCardCapabilities src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(GatewayGiftCardCapabilities src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves FeeStatusType through fromKey from the integer in the JSON.
     */
    private static class FeeStatusTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public FeeStatusType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return FeeStatusType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the FeeStatusType key as the JSON value.
     */
    private static class FeeStatusTypeSerializer implements JsonSerializer<FeeStatusType> {
        @Override
        public JsonElement serialize(FeeStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(FeeStatusType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves RegisterImageType through fromKey; this only names the kind of image, while the
     * image itself goes through the Bitmap adapters.
     */
    private static class RegisterImageTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public RegisterImageType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return RegisterImageType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the RegisterImageType key, paired with fromKey on read.
     */
    private static class RegisterImageTypeSerializer implements JsonSerializer<RegisterImageType> {
        @Override
        public JsonElement serialize(RegisterImageType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(RegisterImageType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves CustomFieldDataType through fromKey from an integer or numeric text.
     */
    private static class CustomFieldDataTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CustomFieldDataType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CustomFieldDataType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the CustomFieldDataType key as the JSON value.
     */
    private static class CustomFieldDataTypeSerializer implements JsonSerializer<CustomFieldDataType> {
        @Override
        public JsonElement serialize(CustomFieldDataType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CustomFieldDataType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves CustomFieldInputType through fromKey from the integer in the JSON.
     */
    private static class CustomFieldInputTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CustomFieldInputType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CustomFieldInputType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the CustomFieldInputType key, the number the matching reader expects.
     */
    private static class CustomFieldInputTypeSerializer implements JsonSerializer<CustomFieldInputType> {
        @Override
        public JsonElement serialize(CustomFieldInputType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CustomFieldInputType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Resolves CustomFieldType through fromKey; like the other readers, any failure here
     * propagates out of fromJson.
     */
    private static class CustomFieldTypeDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return fromJsonElement(value, typeOfSrc, context);
        }

        public CustomFieldType fromJsonElement(JsonElement value, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException {
            return CustomFieldType.fromKey(value.getAsInt());
        }
    }

    /**
     * Writes the CustomFieldType key as the JSON value; it is the last key-based writer registered
     * in createGsonWithExclusion.
     */
    private static class CustomFieldTypeSerializer implements JsonSerializer<CustomFieldType> {
        @Override
        public JsonElement serialize(CustomFieldType src, Type typeOfSrc, JsonSerializationContext context) {
            return toJsonElement(src, typeOfSrc, context);
        }

        public JsonElement toJsonElement(CustomFieldType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }
    }

    /**
     * Writes a string map with the writing builder. A null map gives a null result rather than the
     * text null, and an empty map gives {}.
     */
    public static String toJsonMap(Map<String, String> map) {
        String mapJson = null;
        if(map != null) {
            // Exclusion is switched on, but a Map has no reflected fields, so no entries are
            // removed; a key named mMessage is still written. What does affect the result is the
            // disabled HTML escaping: a value a<b is written as a<b.
            Gson gson = GsonHelper.createGsonWithExclusion(true);
            // Entries are written in the map's iteration order, and an entry with a null value is
            // left out because null serialization is not enabled on the builder.
            mapJson = gson.toJson(map);
        }
        return mapJson;
    }

    /**
     * Reads text from toJsonMap back into a map. Null or empty text yields null rather than an
     * empty map.
     */
    public static Map<String, String> fromJsonMap(String mapJson) {
        Map<String, String> map = null;
        if(!TextUtils.isEmpty(mapJson)) {
            // The anonymous TypeToken subclass keeps the generic type Map<String, String> at
            // runtime, which a plain Map.class could not carry.
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Uses the reading builder; none of its registered adapters apply to String, so only
            // Gson's default map handling is involved.
            Gson gson = GsonHelper.createGson();
            // Malformed JSON or a repeated key throws JsonSyntaxException, which is not caught
            // here, while the text null yields a null map. A non-string value such as 5 is read as
            // the text 5.
            map = gson.fromJson(mapJson, type);
        }
        return map;
    }
}
