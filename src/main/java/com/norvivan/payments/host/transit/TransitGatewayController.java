package com.norvivan.payments.host.transit;

import com.norvivan.payments.host.transit.webservices.TransitTLS1_1And1_2SocketFactory;
import com.norvivan.payments.host.transit.webservices.TransitTransactionRequest;
import com.norvivan.payments.host.transit.webservices.generated.TransitCardDataSourceType;
import com.norvivan.payments.host.transit.webservices.generated.TransitCurrencyCodeType;
import com.norvivan.payments.host.transit.webservices.generated.TransitOfflineSale;
import com.norvivan.payments.host.transit.webservices.generated.TransitOfflineSaleResponse;
import com.norvivan.payments.host.transit.webservices.generated.TransitVoid;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.gateway.RequestSender;
import com.norvivan.payments.library.gateway.ResponseListener;
import com.norvivan.payments.library.gateway.request.GatewayRequest;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.utils.CardDataHelper;

import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * TransIT gateway controller: writes a sale or forced sale as a TransIT OfflineSale and a void as a
 * TransIT Void, posts the XML to the configured endpoint over TLS 1.1/1.2, and answers with what
 * the response says. Without an endpoint, or for other transaction types, the request is declined
 * with the reason.
 */
class TransitGatewayController implements RequestSender {

    private static final String DECLINED_RESPONSE_CODE = "05";
    private static final int TIMEOUT_MILLIS = 60000;

    private final String deviceId;
    private final String transactionKey;
    private final String endpoint;
    private final ResponseListener responseListener;
    private final Persister persister = new Persister();

    TransitGatewayController(String deviceId, String transactionKey, String endpoint, ResponseListener responseListener) {
        this.deviceId = deviceId;
        this.transactionKey = transactionKey;
        this.endpoint = endpoint;
        this.responseListener = responseListener;
    }

    @Override
    public void sendRequest(GatewayRequest request) {
        TransitTransactionRequest transitRequest;
        switch (request.getTransactionType()) {
            case SALE:
            case FORCE_AUTH:
                transitRequest = toOfflineSale(request);
                break;
            case VOID:
                transitRequest = toVoid(request);
                break;
            default:
                responseListener.onResponse(decline(request, "TransIT does not take [" + request.getTransactionType() + "] here."));
                return;
        }
        if (endpoint == null || endpoint.isEmpty()) {
            responseListener.onResponse(decline(request, "The TransIT endpoint is not configured."));
            return;
        }
        try {
            String reply = post(write(transitRequest));
            TransitOfflineSaleResponse transitResponse = persister.read(TransitOfflineSaleResponse.class, reply, false);
            responseListener.onResponse(toGatewayResponse(request, transitResponse));
        } catch (Exception e) {
            Timber.e(e, "TransIT request failed.");
            responseListener.onResponse(decline(request, "TransIT could not be reached: " + e.getMessage()));
        }
    }

    private TransitOfflineSale toOfflineSale(GatewayRequest request) {
        TransitOfflineSale sale = new TransitOfflineSale();
        sale.setDeviceID(deviceId);
        sale.setTransactionKey(transactionKey);
        sale.setTransactionAmount(toDollars(request.getAmount()));
        sale.setCurrencyCode(TransitCurrencyCodeType.USD);
        sale.setExternalReferenceID(request.getCustomerReference());
        CardData card = request.getCardData();
        sale.setCardDataSource(toCardDataSource(card));
        if (card != null) {
            sale.setTrack1Data(card.getTrack1());
            sale.setTrack2Data(card.getTrack2());
            sale.setCardNumber(card.getPan());
            sale.setExpirationDate(card.getExpirationDate());
            sale.setCvv2(card.getCvv2());
            sale.setZip(card.getPostalCode());
        }
        return sale;
    }

    private TransitVoid toVoid(GatewayRequest request) {
        TransitVoid transitVoid = new TransitVoid();
        transitVoid.setDeviceID(deviceId);
        transitVoid.setTransactionKey(transactionKey);
        transitVoid.setTransactionAmount(toDollars(request.getAmount()));
        transitVoid.setTransactionID(request.getOrderId());
        transitVoid.setExternalReferenceID(request.getDescription());
        return transitVoid;
    }

    private static TransitCardDataSourceType toCardDataSource(CardData card) {
        if (card == null || card.getCardDataSource() == null) {
            return TransitCardDataSourceType.MANUAL;
        }
        switch (card.getCardDataSource()) {
            case MSR:
                return TransitCardDataSourceType.SWIPE;
            case FALLBACK:
                return TransitCardDataSourceType.FALLBACK_SWIPE;
            case SCR:
                return TransitCardDataSourceType.EMV;
            case CONTACTLESS_EMV:
                return TransitCardDataSourceType.EMV_CONTACTLESS;
            case CONTACTLESS_MSR:
                return TransitCardDataSourceType.NFC;
            case PHONE:
                return TransitCardDataSourceType.PHONE;
            case MAIL:
                return TransitCardDataSourceType.MAIL;
            case INTERNET:
                return TransitCardDataSourceType.INTERNET;
            default:
                return TransitCardDataSourceType.MANUAL;
        }
    }

    /**
     * Amounts travel in cents here and in dollars at TransIT: 1250 becomes 12.50.
     */
    private static BigDecimal toDollars(Long cents) {
        return BigDecimal.valueOf(cents != null ? cents : 0L, 2);
    }

    private String write(Object transitRequest) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        persister.write(transitRequest, out);
        return out.toString("UTF-8");
    }

    private String post(String xml) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        if (connection instanceof HttpsURLConnection) {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(new TransitTLS1_1And1_2SocketFactory(tls.getSocketFactory()));
        }
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try {
            OutputStream body = connection.getOutputStream();
            body.write(xml.getBytes(StandardCharsets.UTF_8));
            body.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static GatewayResponse toGatewayResponse(GatewayRequest request, TransitOfflineSaleResponse transitResponse) {
        GatewayResponse response = withCard(request, new GatewayResponse(request.getTransactionType()));
        boolean approved = transitResponse.getResponseCode() != null && transitResponse.getResponseCode().isApproved();
        response.setApproved(approved);
        response.setApprovalCode(transitResponse.getTransactionID());
        response.setResponseCode(approved ? transitResponse.getAuthCode() : String.valueOf(transitResponse.getResponseCode()));
        response.setReferenceNumber(transitResponse.getTransactionID());
        response.setStatusMessage(transitResponse.getResponseMessage());
        response.setTransactionNumber(approved && request.getAmount() != null ? request.getAmount() : 0L);
        response.setBalance(request.getTipAmount());
        return response;
    }

    private static GatewayResponse decline(GatewayRequest request, String reason) {
        GatewayResponse response = withCard(request, new GatewayResponse(request.getTransactionType()));
        response.setApproved(false);
        response.setResponseCode(DECLINED_RESPONSE_CODE);
        response.setStatusMessage(reason);
        return response;
    }

    private static GatewayResponse withCard(GatewayRequest request, GatewayResponse response) {
        if (request.getCardData() != null) {
            response.setCardNetwork(request.getCardData().getCardDataSource());
            response.setReceiptData(CardDataHelper.getCardType(request.getCardData()));
        }
        return response;
    }
}
