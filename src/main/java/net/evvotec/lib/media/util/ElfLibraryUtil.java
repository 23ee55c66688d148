/*
 * Checks whether a native shared library built for one CPU family can run on the current device by
 * reading its ELF header and, for 32-bit ARM builds, its ARM attributes section.
 * checkElfLibraryData locates the file, parses it through readLib (header, then section table,
 * then attribute records), and compares the result with the device capabilities reported by
 * MachineSpecsUtil. The parsed data and the last error text are kept in static fields that the
 * getters expose after a check.
 */
package net.evvotec.lib.media.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfLibraryUtil {
    public static final String TAG = "ElfLibraryUtil";
    
    /**
     * Length of a 32-bit ELF header; readHeader reads only these bytes, so the fixed offsets it
     * uses (18, 32, 48) are the 32-bit layout positions.
     */
    private static final int ELF_HEADER_SIZE = 52;
    private static final int EM_386 = 3;
    private static final int EM_MIPS = 8;
    private static final int EM_ARM = 40;
    private static final int EM_X86_64 = 62;
    private static final int EM_AARCH64 = 183;
    
    /**
     * Indexed by the value of attribute tag 6; for example value 10 maps to "v7". Entries starting
     * with '*' match neither the "v6" nor the "v7" prefix test in checkElfLibraryData, so they
     * never fail those checks.
     */
    private static final String[] CPU_archs = {
        "*Pre-v4",
        "*v4",
        "*v4T",
        "v5T",
        "v5TE",
        "v5TEJ",
        "v6",
        "v6KZ",
        "v6T2",
        "v6K",
        "v7",
        "*v6-M",
        "*v6S-M",
        "*v7E-M",
        "*v8",
    };

    /**
     * Size of one 32-bit section header record; readSection reads the section table in steps of
     * this many bytes.
     */
    private static final int SECTION_HEADER_SIZE = 40;
    private static final int SHT_ARM_ATTRIBUTES = 0x70000003;
    
    /**
     * Static results shared by every caller and overwritten by each checkElfLibraryData call.
     */
    private static ElfData elfData;
    private static String errorMsg;
    
    public static ElfData getElfData() {
        return elfData;
    }
    
    public static String getErrorMsg() {
        return errorMsg;
    }
    
    /**
     * Returns true without checking anything when the library cannot be found or parsed. Returns
     * false with errorMsg set when the build does not match the device. Returns true with errorMsg
     * cleared when every check passes.
     */
    public static boolean checkElfLibraryData(Context context, String libName) {
        File file = searchLibrary(context, libName);
        if (file == null) return true;

        elfData = readLib(file);
        if (elfData == null) {
            Log.e(TAG, "WARNING: Unable to read " + libName + "; cannot check device ABI!");
            Log.e(TAG, "WARNING: Cannot guarantee correct ABI for this build (may crash)!");
            return true;
        }

        boolean x86 = (elfData.e_machine == EM_386 || elfData.e_machine == EM_X86_64);
        boolean arm = (elfData.e_machine == EM_ARM || elfData.e_machine == EM_AARCH64);
        boolean mips = (elfData.e_machine == EM_MIPS);
        boolean _64bits = elfData.is64bits;
        // readLib rejects every other machine type, so the final "mips" label is reached only for
        // EM_MIPS.
        Log.i(TAG, "ELF ABI = " + (arm?"arm":(x86?"x86":"mips")) + ", " + (_64bits?"64bits":"32bits"));
        Log.i(TAG, "ELF arch = " + elfData.att_arch);
        Log.i(TAG, "ELF fpu = " + elfData.att_fpu);

        if (!MachineSpecsUtil.checkMachineSpecs()) {
            errorMsg = MachineSpecsUtil.getErrorMsg();
            if (errorMsg != null) {
                Log.e(TAG, errorMsg);
            }
            return false;
        }

        MachineSpecsUtil.MachineSpecs machineSpecs = MachineSpecsUtil.getMachineSpecs();
        boolean A_hasArmV6 = machineSpecs.hasArmV6;
        boolean A_hasArmV7 = machineSpecs.hasArmV7;
        boolean A_hasFpu = machineSpecs.hasFpu;
        boolean A_hasMips = machineSpecs.hasMips;
        boolean A_hasNeon = machineSpecs.hasNeon;
        boolean A_hasX86 = machineSpecs.hasX86;
        boolean A_is64bits = machineSpecs.is64bits;


        // The first failing rule decides the message: CPU family first, then ARM sub-architecture
        // and FPU, then word size.
        if (x86 && !A_hasX86) {
            errorMsg = "x86 build on non-x86 device";
            return false;
        }
        if (arm && A_hasX86) {
            errorMsg = "ARM build on x86 device";
            return false;
        }

        if (mips && !A_hasMips) {
            errorMsg = "MIPS build on non-MIPS device";
            return false;
        }
        if (arm && A_hasMips) {
            errorMsg = "ARM build on MIPS device";
            return false;
        }

        // att_arch is filled only for EM_ARM builds, and only when the attributes contain tag 6,
        // so a null value skips this rule.
        if (elfData.e_machine == EM_ARM && elfData.att_arch != null && elfData.att_arch.startsWith("v7") && !A_hasArmV7) {
            errorMsg = "ARMv7 build on non-ARMv7 device";
            return false;
        }
        if (elfData.e_machine == EM_ARM) {
            if (elfData.att_arch != null && elfData.att_arch.startsWith("v6") && !A_hasArmV6) {
                errorMsg = "ARMv6 build on non-ARMv6 device";
                return false;
            }
            // att_fpu is true when tag 27 appeared in the attributes, whatever its value.
            if (elfData.att_fpu && !A_hasFpu) {
                errorMsg = "FPU-enabled build on non-FPU device";
                return false;
            }
        }

        // Applies to every family, e.g. an AArch64 or x86_64 library on a device that reports 32
        // bits.
        if (_64bits && !A_is64bits) {
            errorMsg = "64bits build on 32bits device";
            return false;
        }
        // Cleared only on a full pass, so after a false result the message belongs to this call.
        errorMsg = null;
        return true;
    }

    private static File searchLibrary(Context context, String libName) {
        String[] libPaths;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // System apps search each colon-separated entry of java.library.path. Other apps look in a
        // single directory, nativeLibraryDir or dataDir + "/lib" depending on the platform level.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            libPaths = System.getProperty("java.library.path").split(":");
        } else {
            libPaths = new String[] { 
                        (MachineSpecsUtil.isGingerbreadOrLater() ? applicationInfo.nativeLibraryDir : (applicationInfo.dataDir + "/lib"))
            };
        }
        if (libPaths == null) {
            Log.e(TAG, "can't find library path");
            return null;
        }
        // The first directory holding a readable file of that name wins.
        for (String path : libPaths) {
            File file = new File(path, libName);
            if (file.exists() && file.canRead()) return file;
        }
        Log.e(TAG, "WARNING: Can't find shared library");

        return null;
    }

    /**
     * Returns null when the header is invalid, the machine type is unsupported, a 32-bit ARM file
     * has no attributes section, or an I/O error occurs. Each of these makes the caller skip the
     * ABI check.
     */
    private static ElfData readLib(File file) {
        RandomAccessFile input = null;
        try {
            input = new RandomAccessFile(file, "r");
            ElfData elfData = new ElfData();
            if (!readHeader(input, elfData)) {
                return null;
            }
            if ( (elfData.e_machine != EM_ARM) &&
                    (elfData.e_machine != EM_386) && (elfData.e_machine != EM_X86_64) &&
                        (elfData.e_machine != EM_MIPS) && (elfData.e_machine != EM_AARCH64) ) {
                return null;
            }
            // only 32-bit ARM builds carry an attributes section worth inspecting
            if (elfData.e_machine != EM_ARM) {
                return elfData;
            }
            // Each stage gets a fresh stream. readSection and readArmAttributes both seek to
            // absolute offsets taken from earlier stages.
            input.close();
            input = new RandomAccessFile(file, "r");
            if (!readSection(input, elfData)) {
                return null;
            }
            input.close();
            input = new RandomAccessFile(file, "r");
            if (!readArmAttributes(input, elfData)) {
                return null;
            }
            return elfData;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Checks the four magic bytes and that the class byte is 1 (32-bit) or 2 (64-bit). It then
     * reads the machine type, section table offset and section count in the byte order named by
     * byte 5.
     */
    private static boolean readHeader(RandomAccessFile input, ElfData elfData)
        throws IOException {
        byte[] buffer = new byte[ELF_HEADER_SIZE];
        input.readFully(buffer);
        if (buffer[0] != 0x7f || buffer[1] != 'E' || buffer[2] != 'L' || buffer[3] != 'F'
            || !(buffer[4] == 1 || buffer[4] == 2)) {
            Log.e(TAG, "ELF header invalid");
            return false;
        }
        elfData.is64bits = (buffer[4] == 2);
        // Byte 5 equal to 1 means little-endian; any other value is treated as big-endian.
        elfData.order = (buffer[5] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        ByteBuffer data = ByteBuffer.wrap(buffer);
        data.order(elfData.order);
        elfData.e_machine = data.getShort(18);
        elfData.e_shoff = data.getInt(32);
        elfData.e_shnum = data.getShort(48);
        return true;
    }

    /**
     * Scans the section headers in order and records the offset and size of the first one whose
     * type is SHT_ARM_ATTRIBUTES. It returns false if none of e_shnum entries has that type.
     */
    private static boolean readSection(RandomAccessFile input, ElfData elfData)
        throws IOException {
        byte[] buffer = new byte[SECTION_HEADER_SIZE];
        input.seek(elfData.e_shoff);
        for(int i = 0; i < elfData.e_shnum; i++) {
            input.readFully(buffer);
            ByteBuffer data = ByteBuffer.wrap(buffer);
            data.order(elfData.order);
            if (data.getInt(4) == SHT_ARM_ATTRIBUTES) {
                elfData.sh_offset = data.getInt(16);
                elfData.sh_size = data.getInt(20);
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a buffer holding the 'A' byte followed by subsections. Each subsection is a 4-byte
     * length, a NUL-terminated vendor name and then tagged groups. Only the "aeabi" vendor is
     * inspected, and inside it only group tag 1, whose records set att_arch and att_fpu.
     */
    private static boolean readArmAttributes(RandomAccessFile input, ElfData elfData)
        throws IOException {
        byte[] buffer = new byte[elfData.sh_size];
        input.seek(elfData.sh_offset);
        input.readFully(buffer);
        ByteBuffer data = ByteBuffer.wrap(buffer);
        data.order(elfData.order);
        // format version byte
        if (data.get() != 'A') return false;
        while (data.remaining() > 0) {
            int sectionStart = data.position();
            int size = data.getInt();
            // The length counts from the subsection's own first byte, including its 4 length
            // bytes, so endPos is where the next subsection begins.
            int endPos = sectionStart + size;
            String name = getString(data);
            if (!name.equals("aeabi")) {
                data.position(endPos);
                continue;
            }
            while (data.position() < endPos) {
                int start = data.position();
                // Each group starts with a 1-byte tag and a 4-byte length measured from that tag
                // byte. Groups other than tag 1 are skipped whole by jumping to start + length.
                byte tag = data.get();
                int length = data.getInt();
                if (tag != 1) {
                    data.position(start + length);
                    continue;
                }
                while (data.position() < start + length) {
                    int type = getUleb128(data);
                    // Value 10 stores "v7" and value 6 stores "v6". Values past the table, 15 and
                    // up, leave att_arch unchanged.
                    if (type == 6) {
                        int value = getUleb128(data);
                        if (value < CPU_archs.length) {
                            elfData.att_arch = CPU_archs[value];
                        }
                    } else if (type == 27) {
                        // The value is consumed so parsing stays aligned; only the tag's presence
                        // matters.
                        getUleb128(data);
                        elfData.att_fpu = true;                      
                    } else {
                        // string-valued tags vs. ULEB128-valued tags
                        int type2 = type % 128;
                        // Records that are not used must still be consumed to reach the next tag.
                        // Types 4, 5, 32 and odd types above 32 hold a NUL-terminated string, all
                        // others a number. For example, 130 % 128 = 2 is read as a number, while
                        // 33 is read as a string.
                        if (type2 == 4 || type2 == 5 || type2 == 32
                                || (type2 > 32 && (type2 & 1) == 1)) {
                            getString(data);
                        } else {
                            getUleb128(data);
                        }
                    }
                }
            }
            // Stops after the first "aeabi" subsection, even if more data follows.
            return true;
        }
        // Reaching the end without an "aeabi" subsection still succeeds, leaving att_arch null and
        // att_fpu false.
        return true;
    }

    /**
     * Reads bytes while the high bit is set. Before each byte it shifts the value left 7 bits,
     * then adds that byte's low 7 bits. A single byte 0x06 yields 6.
     */
    private static int getUleb128(ByteBuffer data) {
        int value = 0;
        byte b;
        do {
            value <<= 7;
            b = data.get();
            value |= (b & 0x7f);
        } while ((b & 0x80) > 0);
        return value;
    }

    /**
     * Reads bytes up to a NUL or the end of the buffer and consumes the NUL. Each byte becomes one
     * char.
     */
    private static String getString(ByteBuffer data) {
        StringBuilder sb = new StringBuilder(data.limit());
        while (data.remaining() > 0 ) {
            char c = (char)data.get();
            if (c == 0) break;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * e_* fields come from the file header, sh_* from the attributes section header, and att_*
     * from the parsed attribute records.
     */
    private static class ElfData {
        boolean is64bits;
        ByteOrder order;
        int e_machine;
        int e_shoff;
        int e_shnum;
        int sh_offset;
        int sh_size;
        String att_arch;
        boolean att_fpu;
    }
}
