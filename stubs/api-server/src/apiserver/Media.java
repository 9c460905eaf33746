/*
 * Stand-in for the app's API server (com.quavidor.classic), used by runs and tests on this machine.
 * Media that this stand-in serves, all made here in code (no recorded or downloaded files):
 *  - WAV: a 1-second 16-bit mono sine tone (pitch taken from the item id), for progressive play and downloads;
 *  - MP3: 1 second of MPEG-1 Layer III frames that decode to silence (side info all zero), used as HLS segments;
 *  - MP4: an audio-only MP4 holding the WAV tone as a PCM ('sowt') track, for video progressive play/downloads;
 *  - HLS playlists (VOD and live) over the MP3 segments; PNG images drawn with java.awt.
 */
package apiserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Media {
    static final int RATE = 22050;
    /** Seconds of one MP3 segment: 39 frames of 1152 samples at 44.1 kHz. */
    static final double SEGMENT_SECONDS = 39 * 1152 / 44100.0;

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
    private static final byte[] SILENT_MP3 = silentMp3(39);

    private Media() {
    }

    /** Tone pitch for an id: 220..660 Hz, the same for the same id. */
    static double pitchFor(String id) {
        return 220 + Math.floorMod(id.hashCode(), 441);
    }

    static short[] tone(String id) {
        double f = pitchFor(id);
        short[] pcm = new short[RATE];
        for (int i = 0; i < pcm.length; i++) {
            double fade = Math.min(1.0, Math.min(i, pcm.length - 1 - i) / (RATE * 0.05));
            pcm[i] = (short) (Math.sin(2 * Math.PI * f * i / RATE) * 9000 * fade);
        }
        return pcm;
    }

    static byte[] wav(String id) {
        return CACHE.computeIfAbsent("wav:" + id, k -> {
            short[] pcm = tone(id);
            ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
            for (short s : pcm) b.putShort(s);
            return b.array();
        });
    }

    /**
     * MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono, no CRC: header FF FB 10 C0, then 17 bytes of side
     * information that are all zero (no Huffman data, global gain 0), so every frame decodes to silence.
     * Frame length 144 * 32000 / 44100 = 104 bytes.
     */
    private static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 104];
        for (int f = 0; f < frames; f++) {
            int o = f * 104;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x10;
            out[o + 3] = (byte) 0xC0;
        }
        return out;
    }

    static byte[] mp3() {
        return SILENT_MP3;
    }

    /** Audio-only MP4 (ISO BMFF) with the tone as one 16-bit little-endian PCM ('sowt') track. */
    static byte[] mp4(String id) {
        return CACHE.computeIfAbsent("mp4:" + id, k -> {
            short[] pcm = tone(id);
            int n = pcm.length;
            byte[] ftyp = box("ftyp", cat(ascii("isom"), i32(512), ascii("isom"), ascii("mp41")));
            byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
            byte[] mvhd = full("mvhd", 0, cat(i32(0), i32(0), i32(1000), i32(1000), i32(0x10000), i16(0x100),
                    new byte[10], matrix, new byte[24], i32(2)));
            byte[] tkhd = full("tkhd", 7, cat(i32(0), i32(0), i32(1), i32(0), i32(1000), new byte[8], i16(0), i16(0),
                    i16(0x100), i16(0), matrix, i32(0), i32(0)));
            byte[] mdhd = full("mdhd", 0, cat(i32(0), i32(0), i32(RATE), i32(n), i16(0x55C4), i16(0)));
            byte[] hdlr = full("hdlr", 0, cat(i32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0")));
            byte[] smhd = full("smhd", 0, cat(i16(0), i16(0)));
            byte[] dinf = box("dinf", full("dref", 0, cat(i32(1), full("url ", 1, new byte[0]))));
            byte[] sowt = box("sowt", cat(new byte[6], i16(1), i16(0), i16(0), i32(0), i16(1), i16(16), i16(0), i16(0),
                    i32(RATE << 16)));
            byte[] stsd = full("stsd", 0, cat(i32(1), sowt));
            byte[] stts = full("stts", 0, cat(i32(1), i32(n), i32(1)));
            byte[] stsc = full("stsc", 0, cat(i32(1), i32(1), i32(n), i32(1)));
            byte[] stsz = full("stsz", 0, cat(i32(2), i32(n)));
            // The chunk offset depends on the size of everything before mdat; stco has a fixed size.
            byte[] stcoPlaceholder = full("stco", 0, cat(i32(1), i32(0)));
            int moovSize = box("moov", cat(mvhd, trak(tkhd, mdhd, hdlr, smhd, dinf, stsd, stts, stsc, stsz, stcoPlaceholder))).length;
            int dataOffset = ftyp.length + moovSize + 8;
            byte[] stco = full("stco", 0, cat(i32(1), i32(dataOffset)));
            byte[] moov = box("moov", cat(mvhd, trak(tkhd, mdhd, hdlr, smhd, dinf, stsd, stts, stsc, stsz, stco)));
            ByteBuffer data = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (short s : pcm) data.putShort(s);
            return cat(ftyp, moov, box("mdat", data.array()));
        });
    }

    private static byte[] trak(byte[] tkhd, byte[] mdhd, byte[] hdlr, byte[] smhd, byte[] dinf, byte[]... stbl) {
        byte[] minf = box("minf", cat(smhd, dinf, box("stbl", cat(stbl))));
        return box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
    }

    private static byte[] box(String type, byte[] payload) {
        return cat(i32(payload.length + 8), ascii(type), payload);
    }

    private static byte[] full(String type, int flags, byte[] payload) {
        return box(type, cat(i32(flags & 0xFFFFFF), payload));
    }

    private static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] i16(int v) {
        return ByteBuffer.allocate(2).putShort((short) v).array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** A finished playlist as long as the item (one segment when its length is unknown), relative to the playlist. */
    static String vodPlaylist(String stem, int seconds) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < Math.max(1, Math.ceil(seconds / SEGMENT_SECONDS)); i++) {
            sb.append("#EXTINF:").append(String.format("%.3f", SEGMENT_SECONDS)).append(",\n")
                    .append(stem).append("-seg").append(i).append(".mp3\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** A live playlist: three segments, the window moving with the clock (one segment per segment length). */
    static String livePlaylist(String stem, long nowMillis) {
        long seq = (long) (nowMillis / (SEGMENT_SECONDS * 1000));
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:")
                .append(seq).append('\n');
        for (long i = seq; i < seq + 3; i++) {
            sb.append("#EXTINF:").append(String.format("%.3f", SEGMENT_SECONDS)).append(",\n")
                    .append(stem).append("-seg").append(i).append(".mp3\n");
        }
        return sb.toString();
    }

    /**
     * A PNG for an image name. Density suffixes that the app appends ("_XS", "_sw600_xmdpi", ...) are
     * ignored, so every variant of one name gives the same picture.
     */
    static byte[] png(String name) {
        String base = name.replaceAll("(_sw\\d+_xmdpi|_X{0,3}[SLM]|_XXXL|_XXL|_XL)$", "");
        return CACHE.computeIfAbsent("png:" + base, k -> {
            int size = 160;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            float hue = Math.floorMod(base.hashCode(), 360) / 360f;
            g.setColor(Color.getHSBColor(hue, 0.45f, 0.55f));
            g.fillRect(0, 0, size, size);
            g.setColor(Color.getHSBColor(hue, 0.35f, 0.85f));
            g.fillOval(30, 30, 100, 100);
            g.setColor(Color.WHITE);
            for (int i = 0; i < 5; i++) {
                int h = 12 + Math.floorMod(base.hashCode() >> (i * 3), 40);
                g.fillRect(48 + i * 14, 80 - h / 2, 8, h);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
