/*
 * Reassembles packets from the byte stream of one Bluetooth device and forwards them to the shared
 * DeviceInfo instance. feed appends each chunk to a fixed buffer, then calls extractPacket until
 * it returns null. Every complete packet is cut from the front of the buffer and passed to
 * writeRelayCmd with the channel id and device address. The empty hooks are overridable, and the
 * parser calls onConnectionChanged(false) on input it cannot frame.
 */
package com.ixvivel.game.device;

import android.bluetooth.BluetoothDevice;

import com.ixvivel.game.util.AppHelper;

public class BluetoothCommandChannel {
    public BluetoothCommandChannel(int id) {
        channelId = id;
        dispatcher = DeviceInfo.getInstance();
    }

    public void onOpen() {
        // do nothing
    }

    public void onClose() {
        // do nothing
    }

    public boolean isReady() {
        return false;
    }

    public final void feed(byte[] data) {

        // 拷贝接收到的数据
        if (null == data) {
            return;
        }
        // A chunk larger than the free space drops both itself and all buffered bytes: with
        // 1048000 of 1048576 bytes held, a 600-byte chunk empties the buffer.
        if (data.length > buffer.length - bufferLength) {
            // 缓冲区无法容纳，丢弃已缓存的数据
            bufferLength = 0;
            onConnectionChanged(false);
            return;
        }
        try {
            System.arraycopy(data, 0, buffer, bufferLength, data.length);
            bufferLength += data.length;
        } catch (Exception e) {
            System.exit(0);
        }
        // 循环检查是否可以打包
        byte[] packet = null;
        // One chunk can hold several packets or only part of one, so extraction repeats until no
        // complete packet remains.
        do {
            packet = extractPacket();
            if (null != packet) {
                try {
                    dispatcher.writeRelayCmd(channelId, getDeviceAddress(), packet);
                } catch (Exception e) {
                    // A failed forward is only logged, so later packets are still delivered.
                    AppHelper.logException("push cmd data exception: ", e);
                }
            }
        } while (null != packet);
    }

    public void onMessage(int code, String data) {
        // do nothing
    }

    public void onPush(String client, String method, String data, String encrypt, String secret, String algorithm, String password) {
        // do nothing
    }

    public void onStatus(int flag) {
        // do nothing
    }

    public void onConnectionChanged(boolean ready) {
        // do nothing
    }

    public void onRawData(byte[] data) {
        // do nothing
    }

    /**
     * Both getters read this under the object's lock; while it is null they return null, and
     * packets are forwarded with a null address.
     */
    public BluetoothDevice device = null;

    public final String getDeviceName() {
        synchronized (this) {
            BluetoothDevice device = this.device;
            if (null != device) {
                try {
                    return device.getName();
                } catch (Exception e) {
                    AppHelper.logException("bt device error", e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public final String getDeviceAddress() {
        synchronized (this) {
            BluetoothDevice device = this.device;
            if (null != device) {
                try {
                    return device.getAddress();
                } catch (Exception e) {
                    AppHelper.logException("bt device error", e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public final void notifyState(int s) {
        String id = getDeviceAddress();
        dispatcher.setDeviceState(channelId, id, s);
        // Only state 2 is timed: repeats keep the first time and any other state resets it to -1,
        // so the states 2, 2, 1, 2 record a time at the first and the last call.
        if (2 == s) {
            // 只记录首次进入该状态的时间
            if (lastTimestamp >= 0L) {
                return;
            }
            lastTimestamp = System.currentTimeMillis();
        } else {
            lastTimestamp = -1L;
        }
    }

    public final DeviceInfo dispatcher;

    public final int channelId;

    public final byte[] buffer = new byte[1048576];

    public int bufferLength = 0;

    public long lastTimestamp = -1L;

    public final byte[] extractPacket() {
        if (bufferLength < 2) {
            return null;
        }
        // 首先检查消息类型，判断开头两个字节
        byte op = (byte)(buffer[0] & 0x0F);
        if (op >= (byte)0x0D) {
            onConnectionChanged(false);
            return null;
        }
        // 根据消息标识判断是否需要累积
        int required = (buffer[1] & 0xFF);
        if (op == (byte)0x04) {
            // 该类型固定为5字节
            required = 5;
        }
        if (required <= 0) {
            onConnectionChanged(false);
            return null;
        }
        if (bufferLength < required) {
            return null;
        }
        // 提取消息
        byte[] packet = new byte[required];
        try {
            System.arraycopy(buffer, 0, packet, 0, required);
        } catch (Exception e) {
            System.exit(0);
        }
        // 移除缓冲区中已持有的消息
        if (required == bufferLength) {
            bufferLength -= required;
        } else {
            int delta = bufferLength - required;
            try {
                System.arraycopy(buffer, required, buffer, 0, delta);
                bufferLength -= required;
            } catch (Exception e) {
                System.exit(0);
            }
        }
        return packet;
    }
}
