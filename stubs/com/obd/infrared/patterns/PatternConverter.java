// Stand-in for the com.obd.infrared library's pattern holder: converts between microsecond
// intervals and carrier cycles at the given frequency.
package com.obd.infrared.patterns;

public class PatternConverter {
    public final PatternType type;
    public final int frequency;
    private final int[] pattern;

    public PatternConverter(PatternType type, int frequency, int[] pattern) {
        this.type = type;
        this.frequency = frequency;
        this.pattern = pattern.clone();
    }

    public int[] toIntervals() {
        return type == PatternType.Intervals ? pattern.clone() : convert(1000000, frequency);
    }

    public int[] toCycles() {
        return type == PatternType.Cycles ? pattern.clone() : convert(frequency, 1000000);
    }

    private int[] convert(long multiplier, long divisor) {
        int[] out = new int[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            out[i] = (int) Math.round(pattern[i] * (double) multiplier / divisor);
        }
        return out;
    }
}
