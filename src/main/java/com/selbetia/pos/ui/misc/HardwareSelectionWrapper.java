/*
 * Carries a hardware selection between Android components as a Parcelable: register template id,
 * package name and description, address, port, Bluetooth name, cash drawer flag, account location
 * station id, and hardware, supported hardware, connection and image type enums. writeToParcel and
 * the Parcel constructor must write and read the fields in exactly the same order and encoding,
 * because a Parcel stores no field names. Android uses CREATOR to rebuild instances on the
 * receiving side.
 */
package com.selbetia.pos.ui.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

public class HardwareSelectionWrapper implements Parcelable {

    private int registerTemplateId;
    private String hardwarePkgName;
    private String hardwarePkgDescription;
    private String address;
    private String port;
    private String bluetoothName;
    /**
     * Boxed so it can be null. It is parcelled as a single byte that encodes three states.
     */
    private Boolean cashDrawerEnabled;
    /**
     * Boxed and nullable. It is parcelled as a presence byte, followed by the int only when a
     * value is present.
     */
    private Integer accountLocationStationId;
    private HardwareType hardwareType;
    private SupportedHardware supportedHardware;
    private ConnectionType connectionType;
    /**
     * Exposed through getRegisterImageType and setRegisterImageType, not through accessors named
     * after the field.
     */
    private RegisterImageType hardwareImageType;

    /**
     * Leaves every field null or 0 for callers to fill through setters.
     */
    public HardwareSelectionWrapper() {
    }

    /**
     * Reads in the same order writeToParcel writes. Reordering either side makes every later field
     * misread.
     */
    protected HardwareSelectionWrapper(Parcel in) {
        registerTemplateId = in.readInt();
        hardwarePkgName = in.readString();
        hardwarePkgDescription = in.readString();
        address = in.readString();
        port = in.readString();
        bluetoothName = in.readString();
        // 0 = null, 1 = true, 2 = false
        byte tmpCashDrawerEnabled = in.readByte();
        // Any byte other than 0 or 1 decodes to false. The writer only ever produces 2 for false.
        cashDrawerEnabled = tmpCashDrawerEnabled == 0 ? null : tmpCashDrawerEnabled == 1;
        // A 0 presence byte means no int was written. Skipping readInt in that case keeps the
        // reads of the following enums aligned.
        if (in.readByte() == 0) {
            accountLocationStationId = null;
        } else {
            accountLocationStationId = in.readInt();
        }
        // Each enum is read with readSerializable and cast. Every cast must match the type written
        // at the same position in writeToParcel.
        hardwareType = (HardwareType) in.readSerializable();
        supportedHardware = (SupportedHardware) in.readSerializable();
        connectionType = (ConnectionType) in.readSerializable();
        hardwareImageType = (RegisterImageType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(registerTemplateId);
        dest.writeString(hardwarePkgName);
        dest.writeString(hardwarePkgDescription);
        dest.writeString(address);
        dest.writeString(port);
        dest.writeString(bluetoothName);
        // The encoding is null → 0, true → 1, false → 2, matching the decoder in the Parcel
        // constructor.
        dest.writeByte((byte) (cashDrawerEnabled == null ? 0 : cashDrawerEnabled ? 1 : 2));
        if (accountLocationStationId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(accountLocationStationId);
        }
        dest.writeSerializable(hardwareType);
        dest.writeSerializable(supportedHardware);
        dest.writeSerializable(connectionType);
        dest.writeSerializable(hardwareImageType);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getHardwarePkgName() {
        return hardwarePkgName;
    }

    public void setHardwarePkgName(String hardwarePkgName) {
        this.hardwarePkgName = hardwarePkgName;
    }

    public String getHardwarePkgDescription() {
        return hardwarePkgDescription;
    }

    public void setHardwarePkgDescription(String hardwarePkgDescription) {
        this.hardwarePkgDescription = hardwarePkgDescription;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setHardwareType(HardwareType hardwareType) {
        this.hardwareType = hardwareType;
    }

    public SupportedHardware getSupportedHardware() {
        return supportedHardware;
    }

    public void setSupportedHardware(SupportedHardware supportedHardware) {
        this.supportedHardware = supportedHardware;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public RegisterImageType getRegisterImageType() {
        return hardwareImageType;
    }

    public void setRegisterImageType(RegisterImageType hardwareImageType) {
        this.hardwareImageType = hardwareImageType;
    }

    public int getRegisterTemplateId() {
        return registerTemplateId;
    }

    public void setRegisterTemplateId(int registerTemplateId) {
        this.registerTemplateId = registerTemplateId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /**
     * Lists all twelve fields for logging, labelled with an m prefix.
     */
    @Override
    public String toString() {
        return "HardwareSelectionWrapper{" +
                "mRegisterTemplateId=" + registerTemplateId +
                ", mHardwarePkgName='" + hardwarePkgName + '\'' +
                ", mHardwarePkgDescription='" + hardwarePkgDescription + '\'' +
                ", mAddress='" + address + '\'' +
                ", mPort='" + port + '\'' +
                ", mBluetoothName='" + bluetoothName + '\'' +
                ", mIsCashDrawerEnabled=" + cashDrawerEnabled +
                ", mAccountLocationStationId=" + accountLocationStationId +
                ", mHardwareType=" + hardwareType +
                ", mSupportedHardware=" + supportedHardware +
                ", mConnectionType=" + connectionType +
                ", mHardwareImageType=" + hardwareImageType +
                '}';
    }

    /**
     * Android calls createFromParcel and newArray. They forward to the readFromParcel and
     * newArrayOf helpers, which call the Parcel constructor and allocate the array.
     */
    public static final Creator<HardwareSelectionWrapper> CREATOR = new Creator<HardwareSelectionWrapper>() {
        public HardwareSelectionWrapper readFromParcel(Parcel source) {
            return new HardwareSelectionWrapper(source);
        }

        @Override
        public HardwareSelectionWrapper createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public HardwareSelectionWrapper[] newArrayOf(int newSize) {
            return new HardwareSelectionWrapper[newSize];
        }

        @Override
        public HardwareSelectionWrapper[] newArray(int newSize) {
            return newArrayOf(newSize);
        }
    };
}
