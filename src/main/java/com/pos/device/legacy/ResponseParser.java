/*
 * Splits a raw reader reply into a payload and the trailing two-byte status word, then classifies
 * that word as Success, Suspended or Error and maps it to an ErrorCode.
 */
package com.pos.device.legacy;

import com.gardatia.data.ErrorCode;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.Logger2;

final class ResponseParser {
    private static final String LOG_TAG = ResponseParser.class.getSimpleName();
    private byte[] payload;
    private String statusWord;
    private String payloadText;

    public ResponseParser(final byte[] data) throws InvalidResponseException {
        // Null or fewer than two bytes cannot hold a status word, so construction fails.
        if (data == null || data.length < 2) {
            Logger2.log(LOG_TAG, "");
            throw new InvalidResponseException("Invalid data");
        }
        // the last two bytes are the status word, anything before them is the payload
        byte[] sw = new byte[2];
        // A reply of exactly two bytes leaves payload and payloadText null; five bytes give a
        // three-byte payload and a status word from bytes 3 and 4.
        if (data.length > 2) {
            payload = new byte[data.length - 2];
            System.arraycopy(data, 0, payload, 0, data.length - 2);
            payloadText = ByteUtil.bytesToHex( payload );
        }
        sw[0] = data[data.length - 2];
        sw[1] = data[data.length - 1];

        statusWord = ByteUtil.bytesToHex(sw);
    }

    public String getStatusWord() {
        return statusWord;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadText() {
        return payloadText;
    }

    public ResultStatus getResult(){
        // Only the exact strings "9000" and "63F2" are recognised; any other status word,
        // including a differently cased spelling, is Error.
        return "9000".equals(getStatusWord()) ? ResultStatus.Success :
                ("63F2".equals(getStatusWord()) ? ResultStatus.Suspended : ResultStatus.Error);
    }

    public ErrorCode getErrorCode(){
        return ErrorCode.fromHexString(getStatusWord());
    }
}
