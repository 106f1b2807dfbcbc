// Stand-in for Minecraft (net.minecraft): a growable byte buffer with the game's write and read calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public RegistryFriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public RegistryFriendlyByteBuf writeUtf(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix is a fixed four-byte int here; Minecraft writes it as a VarInt and
        // rejects strings over 32767 characters.
        writeInt(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    public RegistryFriendlyByteBuf writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No readable bytes left");
        return bytes[readerIndex++];
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }

    public boolean readBoolean() { return readByte() != 0; }

    public String readUtf() {
        byte[] utf = new byte[readInt()];
        for (int i = 0; i < utf.length; i++) utf[i] = readByte();
        return new String(utf, StandardCharsets.UTF_8);
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public int readableBytes() { return writerIndex - readerIndex; }

    public RegistryFriendlyByteBuf skipBytes(int length) {
        if (length > readableBytes()) throw new IndexOutOfBoundsException("Cannot skip " + length + " bytes");
        readerIndex += length;
        return this;
    }
}
