package input.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every packet the app sends reads back as the class of its tag with the same bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketFactoryTest {
    /** One packet of every kind (tags 1-58); ApiServerTransportTest sends them over the socket. */
    public static Packet[] samples() {
        KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
        Rect rect = new Rect(1, 2, 3, 4);
        Packet[] packets = {
            new KeyEventMessage(key, 1), new InputEventRecord(key, 0, 2), new GridScaleMessage(1f, 2f, 3, 0),
            new Vector3Message(1f, 2f, 3f), new OffsetMessage(1f, 2f), new GrabMessage(true), new TextPairMessage("a", null),
            new DeviceInfoMessage(1, "AA:BB:CC:DD:EE:01", "0000fee0-0000-1000-8000-00805f9b34fb",
                "0000fee1-0000-1000-8000-00805f9b34fb", "0000fee2-0000-1000-8000-00805f9b34fb", null, null, null, 5000, true), new IdNamePair(1, "x"),
            new KeyedFlagPayload(1, "AA", true, new byte[]{3, 4}), new RenderSettings(true, 30f, rect, null, "1x2", true, false, "{}",
                true, rect, false, rect, true, rect, rect, true, rect, rect, true, "W10=", 0.5f, 0.1f, 0.3f, true, 2, true, false,
                rect, rect, rect, true, false, "W10=", new int[]{1, 2, 3}, true, rect, false, true),
            new FlagRecord(true), new WindowStateMessage(1, 2, 3, 4, 5, 6, rect, null, true, 7, true, 8, 9, 10, true),
            new DebugFlags(true, false, true), new ReadyRequest(1, "AA"), new RectPairMessage(rect, null), new StringPair("[]", "[]"),
            new FloatPair(1f, 2f), new RectPointMessage(1, 2, 3, 4, new Point(5, 6)), new IntByteIntMessage(1, (byte) 2, 3),
            new SensitivityMessage(1.5f), new RectPacket(rect, true), new MacroUploadCallback(1, "AA", new byte[]{1}),
            new BoundsMessage(rect), new ResetRequest(true, false, rect), new AssistAdjustMessage(2), new JoystickRegionMessage(rect),
            new KeyPointMessage(false, 1, 2, new PointF(3f, 4f)), new IntBoolIntMessage(1, 2, true),
            new TaggedRecord(1, (byte) 2, 3, true, false, 4), new IntBoolBoolMessage(1, true, false), new SwipeRequest(1, 2, new Point(3, 4)),
            new SlotPointMessage(1, (byte) 2), new RectHolder(rect), new TouchSlotMessage(1, 2, 3, 4, 5, new Point(6, 7)),
            new DeviceConfigMessage(1, "AA", 2), new DeviceDetailsMessage(1, "AA", "1.0", 2), new BroadcastRequest("act", 1, 2),
            new ModePacket(1, 2, 3, 4, true, false), new BatteryTempMessage(36.5f), new SimulatorToggle(true),
            new DimensionState(true, 1, 2, 3, 4, 5), new IndexRange(1, 2), new AssistTargetMessage(1, (byte) 2, 3),
            new PointMessage(1f, 2f), new BoolFlagMessage(true), new ScaleMessage(1.2f, 0.5f),
            new IntStringFloatMessage(1, "x", 2), new IntPairMessage(1, 2), new BooleanPacket(true), ConnectionHandshake.instance,
            new DetectorCommand(true, false, true), new EmptyMessage14(), new EmptyMessage19(), new EmptyMessage22(), new Message2(13),
            new Message2(50), new Message2(56)
        };
        return packets;
    }

    @Test
    public void everyPacketRoundTripsThroughItsTag() {
        // Job D1: every packet kind reads back as the class of its tag with the same bytes.
        for (Packet packet : samples()) {
            byte[] bytes = packet.toBytes();
            Packet back = Packet.fromBytes(bytes);
            assertEquals(packet.getClass(), back.getClass());
            assertArrayEquals(packet.getClass().getSimpleName(), bytes, back.toBytes());
        }
    }
}
