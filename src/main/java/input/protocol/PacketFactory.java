package input.protocol;

import android.os.Parcel;

/**
 * Reads one packet: peeks at the type tag (the first int) and hands the parcel to the class of
 * that tag, whose reading constructor takes the tag again through Packet(Parcel). Tags with no
 * payload of their own (13 ping, 50, 56) read as a bare Message2.
 */
public final class PacketFactory {
    private PacketFactory() {
    }

    public static Packet read(Parcel in) {
        int start = in.dataPosition();
        int type = in.readInt();
        in.setDataPosition(start);
        switch (type) {
            case 1:
                return new BooleanPacket(in);
            case 2:
                return new ConnectionHandshake(in);
            case 3:
                return new KeyEventMessage(in);
            case 4:
                return new InputEventRecord(in);
            case 5:
                return new GridScaleMessage(in);
            case 6:
                return new Vector3Message(in);
            case 7:
                return new OffsetMessage(in);
            case 8:
                return new GrabMessage(in);
            case 9:
                return new TextPairMessage(in);
            case 10:
                return new DeviceInfoMessage(in);
            case 11:
                return new IdNamePair(in);
            case 12:
                return new KeyedFlagPayload(in);
            case 14:
                return new EmptyMessage14(in);
            case 15:
                return new RenderSettings(in);
            case 16:
                return new FlagRecord(in);
            case 17:
                return new WindowStateMessage(in);
            case 18:
                return new DebugFlags(in);
            case 19:
                return new EmptyMessage19(in);
            case 20:
                return new ReadyRequest(in);
            case 21:
                return new RectPairMessage(in);
            case 22:
                return new EmptyMessage22(in);
            case 23:
                return new StringPair(in);
            case 24:
                return new FloatPair(in);
            case 25:
                return new RectPointMessage(in);
            case 26:
                return new IntByteIntMessage(in);
            case 27:
                return new SensitivityMessage(in);
            case 28:
                return new DetectorCommand(in);
            case 29:
                return new RectPacket(in);
            case 30:
                return new MacroUploadCallback(in);
            case 31:
                return new BoundsMessage(in);
            case 32:
                return new ResetRequest(in);
            case 33:
                return new AssistAdjustMessage(in);
            case 34:
                return new JoystickRegionMessage(in);
            case 35:
                return new KeyPointMessage(in);
            case 36:
                return new IntBoolIntMessage(in);
            case 37:
                return new TaggedRecord(in);
            case 38:
                return new IntBoolBoolMessage(in);
            case 39:
                return new SwipeRequest(in);
            case 40:
                return new SlotPointMessage(in);
            case 41:
                return new RectHolder(in);
            case 42:
                return new TouchSlotMessage(in);
            case 43:
                return new DeviceConfigMessage(in);
            case 44:
                return new DeviceDetailsMessage(in);
            case 45:
                return new BroadcastRequest(in);
            case 46:
                return new ModePacket(in);
            case 47:
                return new BatteryTempMessage(in);
            case 48:
                return new SimulatorToggle(in);
            case 49:
                return new DimensionState(in);
            case 51:
                return new IndexRange(in);
            case 52:
                return new AssistTargetMessage(in);
            case 53:
                return new PointMessage(in);
            case 54:
                return new BoolFlagMessage(in);
            case 55:
                return new ScaleMessage(in);
            case 57:
                return new IntStringFloatMessage(in);
            case 58:
                return new IntPairMessage(in);
            default:
                return new Message2(in);
        }
    }
}
