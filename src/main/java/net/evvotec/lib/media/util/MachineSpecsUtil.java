/*
 * Keeps the results in static fields guarded by the class lock: checkMachineSpecs fills them, and
 * getMachineSpecs and getErrorMsg only read them. ABI names give the first flags and /proc/cpuinfo
 * lines can add more; once set during a check, a flag is never cleared.
 */
package net.evvotec.lib.media.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the CPU features of the device once, from the supported ABIs and /proc/cpuinfo, so that
 * decoder and native-library choices can depend on them. checkMachineSpecs must succeed before
 * getMachineSpecs returns anything; when it fails, getErrorMsg tells why.
 */
public class MachineSpecsUtil {
    private static final String TAG = "MachineSpecsUtil";

    /**
     * Plain mutable flags, all false until a check sets them.
     */
    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasFpu;
        public boolean hasMips;
        public boolean hasNeon;
        public boolean hasX86;
        public boolean is64bits;
    }

    /**
     * Null until a check succeeds; after that it is never replaced.
     */
    private static MachineSpecs sMachineSpecs;
    /**
     * Message of the last failed check; a later success clears it.
     */
    private static String sErrorMsg;

    /**
     * True on SDK level 9 and above.
     */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns true once the specs are known. The result is cached, so /proc/cpuinfo is read only
     * on the first successful call.
     */
    public static synchronized boolean checkMachineSpecs() {
        // After one success every later call returns at once, without reading /proc/cpuinfo again.
        if (sMachineSpecs != null) {
            return true;
        }
        MachineSpecs specs = new MachineSpecs();
        // Before Lollipop only the two legacy ABI fields are used; null entries are skipped below.
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        for (String abi : abis) {
            if (abi == null) continue;
            String lower = abi.toLowerCase(Locale.US);
            if (lower.startsWith("x86")) specs.hasX86 = true;
            if (lower.startsWith("mips")) specs.hasMips = true;
            // arm64 also counts as ARMv7-capable.
            if (lower.startsWith("armeabi-v7a") || lower.startsWith("arm64")) specs.hasArmV7 = true;
            // The "armeabi" prefix also matches "armeabi-v7a", so any 32-bit ARM ABI sets
            // hasArmV6; an arm64-only ABI list does not set it here.
            if (lower.startsWith("armeabi")) specs.hasArmV6 = true;
            // 64-bit is set only on these exact ABI names.
            if (lower.equals("arm64-v8a") || lower.equals("x86_64") || lower.equals("mips64")) specs.is64bits = true;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("features")) {
                        // 32-bit ARM kernels say "neon" and "vfp"; 64-bit ones say "asimd" and "fp".
                        String[] features = lower.substring(lower.indexOf(':') + 1).trim().split("\\s+");
                        for (String feature : features) {
                            if (feature.equals("neon") || feature.equals("asimd")) specs.hasNeon = true;
                            if (feature.startsWith("vfp") || feature.equals("fp")) specs.hasFpu = true;
                        }
                    } else if (lower.startsWith("cpu architecture")) {
                        String arch = lower.substring(lower.indexOf(':') + 1).trim();
                        // "CPU architecture: 8" or "aarch64" sets both ARM flags; a value starting
                        // with 6 sets only ARMv6.
                        if (arch.startsWith("7") || arch.startsWith("8") || arch.startsWith("aarch64")) {
                            specs.hasArmV7 = true;
                            specs.hasArmV6 = true;
                        } else if (arch.startsWith("6")) {
                            specs.hasArmV6 = true;
                        }
                    } else if (lower.startsWith("flags")) {
                        // x86 kernels list "fpu" among the flags.
                        if ((" " + lower.substring(lower.indexOf(':') + 1) + " ").contains(" fpu ")) {
                            specs.hasFpu = true;
                        }
                    }
                }
            } finally {
                // The reader is closed in finally, even when reading a line throws.
                reader.close();
            }
        } catch (IOException e) {
            // On failure the specs found from the ABIs are thrown away and sMachineSpecs stays
            // null, so the next call tries again.
            sErrorMsg = "Can't read /proc/cpuinfo: " + e.getMessage();
            Log.e(TAG, sErrorMsg);
            return false;
        }
        // Success clears any error from an earlier failed attempt.
        sErrorMsg = null;
        sMachineSpecs = specs;
        return true;
    }

    /**
     * Null until checkMachineSpecs has succeeded once.
     */
    public static synchronized MachineSpecs getMachineSpecs() {
        return sMachineSpecs;
    }

    public static synchronized String getErrorMsg() {
        return sErrorMsg;
    }
}
