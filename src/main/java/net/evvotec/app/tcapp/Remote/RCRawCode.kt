/*
 * Builds, once per process through getInstant, two tables of raw IR timings by running necFrame
 * over every key command with each box's address. The getters hand out the stored arrays
 * themselves, not copies, so a caller that writes into one changes it for every later sender.
 */
package net.evvotec.app.tcapp.Remote

/**
 * Raw IR timings in microseconds (mark, space, mark, ...) of the 17 remote keys, indexed by
 * TCRemote.RemoteButtonId.id, for the two True boxes whose codes are not read from the database.
 * The boxes' own captured timings are not in this source tree: these tables are plain NEC frames
 * (leader 9000/4500; address, inverted address, command, inverted command, LSB first, 560 us marks
 * with 560/1690 us spaces; a 560 us stop mark) built from the address and key bytes below, in
 * their place.
 */
class RCRawCode private constructor() {

    private val trueDigital = Array(KEY_COMMANDS.size) { necFrame(TRUE_DIGITAL_ADDRESS, KEY_COMMANDS[it]) }
    private val truePlatinum = Array(KEY_COMMANDS.size) { necFrame(TRUE_PLATINUM_ADDRESS, KEY_COMMANDS[it]) }

    fun getTrueDigital(): Array<IntArray> = trueDigital

    fun getTruePlatinum(): Array<IntArray> = truePlatinum

    companion object {
        private var instance: RCRawCode? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstant() = instance ?: RCRawCode().also { instance = it }

        private const val TRUE_DIGITAL_ADDRESS = 0x01
        private const val TRUE_PLATINUM_ADDRESS = 0x02

        // ZERO..NINE, POWER, MUTE, CH_UP, CH_DOWN, VOL_UP, VOL_DOWN, OK
        private val KEY_COMMANDS = intArrayOf(
                0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
                0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10)

        private fun necFrame(address: Int, command: Int): IntArray {
            // Masking keeps only the low byte of the complement: address 0x01 gives 0x01 then
            // 0xFE, and command 0x0A gives 0x0A then 0xF5.
            val bytes = intArrayOf(address, address.inv() and 0xFF, command, command.inv() and 0xFF)
            val frame = arrayListOf(9000, 4500)
            for (byte in bytes) {
                for (bit in 0 until 8) {
                    frame.add(560)
                    // Bits go out lowest first, so byte 0x01 gets a 1690 space for bit 0 and 560
                    // spaces for bits 1 to 7; a whole frame is 2 + 4 × 16 + 1 = 67 entries.
                    frame.add(if ((byte shr bit) and 1 == 1) 1690 else 560)
                }
            }
            frame.add(560)
            return frame.toIntArray()
        }
    }
}
