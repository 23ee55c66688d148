// Stand-in for the Tasogo audio-jack IR library: it turns a code into a plain PCM WAV that the
// app plays through the headset jack to an IR module. Encode_str reads the code as hex digits,
// most significant bit first; Get_main_play writes the leader, one mark/space pair per bit and the
// trailer, each given as "mark,space" in microseconds, as a 44.1 kHz 16-bit stereo WAV: a mark is
// a 19 kHz tone with the right channel inverted (the module's diodes double it to a 38 kHz
// carrier), a space is silence.
package com.tasogo.RemoteLib;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;

public class Remote_obj {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_HZ = 19000;

    /** The bits of a hex code, or null when it is not hex. */
    public boolean[] Encode_str(String code) {
        if (code == null || !code.trim().matches("[0-9a-fA-F]+")) {
            return null;
        }
        String hex = code.trim();
        boolean[] bits = new boolean[hex.length() * 4];
        for (int i = 0; i < hex.length(); i++) {
            int nibble = Character.digit(hex.charAt(i), 16);
            for (int b = 0; b < 4; b++) {
                bits[i * 4 + b] = ((nibble >> (3 - b)) & 1) == 1;
            }
        }
        return bits;
    }

    /**
     * Writes the WAV for the encoded bits to wavPath. codeDataList holds the "mark,space" pair of
     * a 0 bit and of a 1 bit. Returns false when there is nothing to write or the file fails.
     */
    public boolean Get_main_play(boolean[] bits, String wavPath, String start, String end, String[] codeDataList) {
        if (bits == null || codeDataList == null || codeDataList.length < 2) {
            return false;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        appendPair(pcm, start);
        for (boolean bit : bits) {
            appendPair(pcm, codeDataList[bit ? 1 : 0]);
        }
        appendPair(pcm, end);
        byte[] data = pcm.toByteArray();
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(wavPath));
            try {
                out.writeBytes("RIFF");
                out.writeInt(Integer.reverseBytes(36 + data.length));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 2));
                out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
                out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 4));
                out.writeShort(Short.reverseBytes((short) 4));
                out.writeShort(Short.reverseBytes((short) 16));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(data.length));
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void appendPair(ByteArrayOutputStream pcm, String pair) {
        String[] parts = pair.split(",");
        for (int i = 0; i < parts.length; i++) {
            int frames = (int) ((long) SAMPLE_RATE * Integer.parseInt(parts[i].trim()) / 1000000L);
            for (int f = 0; f < frames; f++) {
                short left = i % 2 == 0 ? (short) (Math.sin(2 * Math.PI * TONE_HZ * f / SAMPLE_RATE) * Short.MAX_VALUE) : 0;
                short right = (short) -left;
                pcm.write(left & 0xff);
                pcm.write((left >> 8) & 0xff);
                pcm.write(right & 0xff);
                pcm.write((right >> 8) & 0xff);
            }
        }
    }
}
