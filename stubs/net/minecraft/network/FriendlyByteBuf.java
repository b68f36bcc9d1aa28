// Stand-in for Minecraft's FriendlyByteBuf over a netty buffer: the members the mod's packets use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public int readInt() {
        return source.readInt();
    }

    public long readLong() {
        return source.readLong();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    /** FriendlyByteBuf.writeUtf: the UTF-8 length, then the bytes. */
    public void m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Writes a four-byte int length, where Minecraft writes a VarInt and refuses strings over
        // its maximum length.
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
    }

    /** FriendlyByteBuf.readUtf. */
    public String m_130277_() {
        // No length limit is checked here, unlike Minecraft's readUtf.
        return source.readCharSequence(source.readInt(), StandardCharsets.UTF_8).toString();
    }
}
