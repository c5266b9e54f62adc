// Stand-in for the news portal's image and audio files, which can't be had here: small generated PNGs and WAVs.
package newsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    /**
     * A striped image in a colour derived from the name; names ending in "-l" are large, "-s" small, others square.
     */
    static byte[] png(String name) throws IOException {
        int width = name.endsWith("-l") ? 640 : name.endsWith("-s") ? 240 : 120;
        int height = name.endsWith("-l") ? 360 : name.endsWith("-s") ? 135 : 120;
        int hash = name.hashCode();
        int red = 64 + (hash & 0x7f), green = 64 + ((hash >> 8) & 0x7f), blue = 64 + ((hash >> 16) & 0x7f);

        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int shade = (x + y) % 48 < 24 ? 0 : 48;
                    row[1 + x * 3] = (byte) Math.min(255, red + shade);
                    row[2 + x * 3] = (byte) Math.min(255, green + shade);
                    row[3 + x * 3] = (byte) Math.min(255, blue + shade);
                }
                deflater.write(row);
            }
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        stream.writeInt(data.length);
        stream.writeBytes(type);
        stream.write(data);
        stream.writeInt((int) crc.getValue());
    }

    /**
     * One second of a tone (8 kHz, 8-bit mono PCM); the pitch follows the number.
     */
    static byte[] wav(int number) throws IOException {
        int rate = 8000;
        double pitch = 330 + (number % 12) * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeBytes("RIFF");
        stream.writeInt(Integer.reverseBytes(36 + rate));
        stream.writeBytes("WAVEfmt ");
        stream.writeInt(Integer.reverseBytes(16));
        stream.writeShort(Short.reverseBytes((short) 1));
        stream.writeShort(Short.reverseBytes((short) 1));
        stream.writeInt(Integer.reverseBytes(rate));
        stream.writeInt(Integer.reverseBytes(rate));
        stream.writeShort(Short.reverseBytes((short) 1));
        stream.writeShort(Short.reverseBytes((short) 8));
        stream.writeBytes("data");
        stream.writeInt(Integer.reverseBytes(rate));
        for (int i = 0; i < rate; i++) {
            stream.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return out.toByteArray();
    }
}
