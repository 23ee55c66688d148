package net.evvotec.app.tcapp.Remote;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HexToIRSignalTest {
    private static final int[] HEAD = {9000, 4500};
    private static final int[] TAIL = {560, 40000, 9000, 4500, 560, 1};

    private static int[] pattern(String bits) {
        int[] out = new int[HEAD.length + bits.length() * 2 + TAIL.length];
        System.arraycopy(HEAD, 0, out, 0, HEAD.length);
        for (int i = 0; i < bits.length(); i++) {
            out[2 + 2 * i] = 560;
            out[3 + 2 * i] = bits.charAt(i) == '1' ? 1690 : 560;
        }
        System.arraycopy(TAIL, 0, out, out.length - TAIL.length, TAIL.length);
        return out;
    }

    @Test
    public void hexCodeBecomesNecPulsePattern() {
        assertArrayEquals(pattern("10100101"), new HexToIRSignal("a5", false).getRcCodeData());
    }

    @Test
    public void reversedCodeMirrorsDigitsAndBits() {
        // "1C" is sent as "C1" with each digit's bits mirrored: C -> 0011, 1 -> 1000
        assertArrayEquals(pattern("00111000"), new HexToIRSignal("1C", true).getRcCodeData());
    }
}
