// Stand-in for the game's network byte buffer: a growable byte array with a read index. Holds only the
// reads and writes this mod's payload codecs use.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data;
    private int writeIndex;
    private int readIndex;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        this.data = new byte[32];
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writeIndex = bytes.length;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writeIndex);
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void writeByte(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[readIndex++];
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** Seven bits per byte, low bits first, the top bit set while more bytes follow (at most 5). */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    public byte[] readByteArray() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("Byte array length " + length + " exceeds the " + readableBytes() + " readable bytes");
        }
        byte[] out = Arrays.copyOfRange(data, readIndex, readIndex + length);
        readIndex += length;
        return out;
    }

    /** A VarInt byte length, then the UTF-8 bytes. */
    public void writeUtf(String text) {
        // The game caps strings at 32767 characters and throws past that when writing or reading,
        // but neither method here has a cap.
        writeByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf() {
        return new String(readByteArray(), StandardCharsets.UTF_8);
    }
}
