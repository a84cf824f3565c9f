/*
 * Sends one hex-encoded command to the card reader and turns the reader's replies into calls on a
 * CommandCallback. openAndSend checks the command text and the connection, and can open the device
 * asynchronously first. sendCommand then converts the hex to bytes and passes them to
 * exchangeData, with this object as the CommunicationCallBack. Replies arrive on onReceive,
 * onError, onTimeout or onProgress, which parse them and forward a result, failure, timeout or
 * status to the callback that sendCommand stored. Each report carries getCommand so one listener
 * can tell commands apart.
 */
package com.pos.device.legacy;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.gardatia.data.CommandType;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.ErrorCode;
import com.gardatia.data.ResultStatus;
import com.zalratec.core.util.Logger2;

import java.util.List;

class CardReaderCommand extends MessageStatusParser implements CommunicationCallBack {
    private static final String LOG_TAG = CardReaderCommand.class.getSimpleName();
    private final CommandType command;
    private final String hexCommand;
    private final int timeoutMs;
    /**
     * Set only in sendCommand, just before exchangeData; the CommunicationCallBack methods read
     * it, so they rely on a send having happened first.
     */
    protected CommandCallback callback;

    CardReaderCommand(final CommandType command,
                      final String hexCommand,
                      final int timeout) {
        this.command = command;
        this.hexCommand = hexCommand;
        // The timeout is given in seconds and kept in milliseconds, e.g. 30 becomes 30000.
        this.timeoutMs = timeout * 1000;
    }

    void openAndSend(final boolean openBeforeSend,
                     final AbstractLandiReader landiReader,
                     final CommandCallback callback){
        // A null command text fails with InvalidParameters before any connection check.
        if (hexCommand != null) {
            CommunicationManagerBase commManager = landiReader == null ? null :  landiReader.communicationManager;
            // A null reader, a reader without a communication manager, or a disconnected one all
            // fail with CardReaderNotConnected, and nothing is sent.
            if (commManager==null || !commManager.isConnected()){
                callback.onFailure(getCommand(), com.gardatia.data.ErrorCode.CardReaderNotConnected,
                        "",null);
            } else {
                if (openBeforeSend){
                    Logger2.log(LOG_TAG, "openDevice::"+openBeforeSend);

                    // Held in a final local so the anonymous listener can use it when the open
                    // completes later.
                    final CommunicationManagerBase manager = commManager;
                    landiReader.openDeviceAsync(new AbstractLandiReader.OpenDeviceListener(){
                        @Override
                        public void onOpenResult(OpenDeviceResult result) {
                            // Only OPEN_DEVICE_SUCCESS sends; every other result, including
                            // UNKNOWN, is reported as CardReaderNotConnected.
                            switch (result){
                                case OPEN_DEVICE_SUCCESS:
                                    sendCommand(hexCommand, manager,callback);
                                    break;
                                default:
                                    callback.onFailure(getCommand(), ErrorCode.CardReaderNotConnected,
                                            "", null);
                                    break;
                            }
                        }
                    });
                } else {
                    sendCommand(hexCommand, commManager, callback);
                }
            }
        } else {
            callback.onFailure(getCommand(),ErrorCode.InvalidParameters,
                    "",null);
        }
    }

    public CommandType getCommand() {
        return command;
    }

    @Override
    public void onError(int msgInt, String msg) {
        Logger2.log(LOG_TAG, "onError::msgInt::"+msgInt + "::msg::" + msg);

        final ErrorCode errorCode = ErrorCode.fromCode(msgInt);
        // Code 12 is only logged; no callback fires for it.
        if (12 != msgInt) {

            // Codes 14, 15, 16, 17 and 20 become CardReaderNotConnected, as does -10 but only when
            // its message is exactly "usb device unpluged"; any other code, such as -10 with a
            // different message, keeps the ErrorCode from fromCode.
            final ErrorCode cardReaderErrorCode = 20 == msgInt || 17 == msgInt || 16 == msgInt || 15 == msgInt || 14 == msgInt ||
                    (-10 == msgInt &&msg.equals("usb device unpluged"))
                    ? ErrorCode.CardReaderNotConnected : errorCode;

            callback.onFailure(getCommand(), cardReaderErrorCode, msg, null);
        }
    }

    @Override
    public void onReceive(byte[] data) {
        Logger2.log(LOG_TAG, "onReceive::data::" + ByteUtil.bytesToHex(data));

        try {

            // The parser throws for a null reply or one shorter than two bytes; the catch below
            // turns that into InvalidCommandResponse.
            final ResponseParser responseParser = new ResponseParser(data);
            final ErrorCode errorCode = responseParser.getErrorCode();
            final ResultStatus status = responseParser.getResult();
            switch (status){
                case Success:
                    // For a reply of exactly two bytes the payload is null, so onDataReceived
                    // receives null.
                    callback.onDataReceived(getCommand(), responseParser.getPayload());
                    break;
                case Suspended:
                    // A Suspended status is reported through onSuccess and carries no payload.
                    callback.onSuccess(getCommand());
                    break;
                case Error:
                    //there are some errors that will also send data
                    if (errorCode == ErrorCode.CardNotYetValid ||
                            errorCode == ErrorCode.RSAKeyNotFound ||
                            errorCode == ErrorCode.CardExpired){
                        callback.onDataReceived(getCommand(), responseParser.getPayload());
                    } else {
                        // The failure message embeds the status word, and any payload is passed
                        // along as well.
                        callback.onFailure(getCommand(), responseParser.getErrorCode(), "Error Message: " + responseParser.getStatusWord(), responseParser.getPayload());
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception from parsing or from the callback calls above ends here and is
            // reported with the fixed text "received empty response", whatever the cause.
            Logger2.logException(LOG_TAG, e);
            callback.onFailure(getCommand(), ErrorCode.InvalidCommandResponse, "received empty response", null);
        }
    }

    @Override
    public void onSendOK() {
        // Only logged; the outcome still comes later through onReceive, onError or onTimeout.
        Logger2.log(LOG_TAG, "Send OK");
    }

    @Override
    public void onTimeout() {
        Logger2.log(LOG_TAG, "onTimeout");
        callback.onTimeout2(getCommand(), "Timeout exceeded");
    }

    private void sendCommand(String hexCommand, CommunicationManagerBase communicationManager, CommandCallback callback) {
        final CommunicationManagerBase commManager = communicationManager;
        if (commManager == null){
            //card reader not initialised
            callback.onFailure(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
        } else {
            // Spaces are removed before conversion, e.g. "00 A4 04 00" becomes "00A40400"; a null
            // or empty byte list fails with InvalidParameters.
            String hextrim = hexCommand.replaceAll(" ", "");
            List<Byte> cmdBytes = ByteUtil.hexToBytes(hextrim);
            if (cmdBytes == null || cmdBytes.size() <= 0) {
                callback.onFailure(getCommand(), ErrorCode.InvalidParameters,"", null);
            } else {
                callback.onStatusText(getCommand(), hexCommand);
                // Stored before exchangeData so that replies delivered during or after that call
                // find the callback.
                this.callback = callback;
                Logger2.log(LOG_TAG, "sendCmd::timeout" + timeoutMs);
                final int status = commManager.exchangeData(cmdBytes, timeoutMs, this);
                switch (status) {
                    case 0:
                        // the reply arrives through the CommunicationCallBack methods
                        break;
                    case -2:
                        callback.onFailure(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
                        break;

                    // Every other status, whether -1, -3, -4 or unlisted, sends a DeviceBusy
                    // status first and then a CardReaderBusy failure, in that order.
                    case -1:
                    case -3:
                    case -4:
                    default:
                        callback.onDeviceStatus(command, DisplayMessage.DeviceBusy, null);
                        callback.onFailure(getCommand(), ErrorCode.CardReaderBusy, "", null);
                        break;
                }
            }
        }
    }

    @Override
    public String toString() {
        return command.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CardReaderCommand that = (CardReaderCommand) o;

        // Two commands are equal when their command types are the same instance, regardless of hex
        // text or timeout.
        return getCommand() == that.getCommand();
    }

    @Override
    public void onProgress(byte[] data) {
        String status = ByteUtil.bytesToHex(data);
        Logger2.log(LOG_TAG, "onProgress: " + status);
        // The progress bytes, as hex, go through the inherited parseStatus to get the display
        // message, and the raw hex is passed along too.
        callback.onDeviceStatus(command, parseStatus(status), status);
    }
}
