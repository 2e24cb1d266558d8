// Stand-in for Minecraft 1.20.1 (the game, not served here): reads and writes NBT files (gzip or plain) and streams.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** Reads a file holding one named compound, gzip-compressed or not; null if there is no such file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        if (!file.exists()) return null;
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            raw.mark(2);
            boolean gzip = raw.read() == 0x1f && raw.read() == 0x8b;
            raw.reset();
            return read(new DataInputStream(gzip ? new BufferedInputStream(new GZIPInputStream(raw)) : raw));
        }
    }

    /** Writes the compound gzip-compressed (the usual form of .dat files). */
    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) return null;
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, found type " + type);
        in.readUTF();
        return CompoundTag.read(in, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }
}
