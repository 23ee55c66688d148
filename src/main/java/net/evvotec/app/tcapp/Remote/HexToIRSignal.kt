/*
 * Turns a hex string into an array of pulse durations, alternating mark and space, stored in
 * rcCodeData and computed once in init. Slots 0 and 1 hold the header, each hex character then
 * adds eight durations for its four bits, and six fixed values close the array. With reverseBit,
 * both the character order and each nibble's bit order are flipped, which reverses the whole bit
 * sequence: "A1" gives bits 10100001, while reversed "1A" gives 10000101.
 */
package net.evvotec.app.tcapp.Remote

/**
* HexToIRSignal built irsignal format from hex signal.
* @param hexSignal : hex signal that want to convert to irsignal format.
* @param reverseBit: if this parameter is true the hex string is reversed and each nibble's bit order is reversed.
**/

class HexToIRSignal (hexSignal : String, reverseBit : Boolean) {
    //signal
    var rcCodeData : IntArray

    init
    {
        val BIT_SET_DURATION = 560
        val BIT_SET_DURATION1 = 1
        val HEADER_MARK = 9000
        val HEADER_SPACE = 4500
        // Space after the mark for a 1 bit, while a 0 bit uses BIT_SET_DURATION for both its mark
        // and its space.
        var HEADER_SPACE1 = 1690

        // Gap between the end of the data frame and the second header in the trailer.
        var HEADER_SPACE2 = 40000

        // building irsignal based on hex
        // reverse the hex string when reverseBit is set
        var hexsignal : String = hexSignal
        if (reverseBit)
        {
            var reversed : StringBuffer = StringBuffer(hexSignal)
            hexsignal = reversed.reverse().toString()

        }
        // Upper-casing lets a to f match the letter branches below.
        hexsignal = hexsignal.toUpperCase()
        // Four bits per character, each a mark plus a space: "A1" gives 16 data slots and an array
        // of 24.
        val irCodeLength = hexsignal.length * 8
        val rcCodeData = IntArray(irCodeLength + 8)
        var codeData = ArrayList<Int>()

        // header and repeat code
        rcCodeData[0] = HEADER_MARK
        rcCodeData[1] = HEADER_SPACE
        // After the data come a closing mark, the long gap, a second header pair, one more mark
        // and a final value of 1.
        rcCodeData[irCodeLength + 2] = BIT_SET_DURATION
        rcCodeData[irCodeLength + 3] = HEADER_SPACE2
        rcCodeData[irCodeLength + 4] = HEADER_MARK
        rcCodeData[irCodeLength + 5] = HEADER_SPACE
        rcCodeData[irCodeLength + 6] = BIT_SET_DURATION
        rcCodeData[irCodeLength + 7] = BIT_SET_DURATION1

        // keeps the previous nibble's bits when a character is invalid
        var bits = ""
        for (_tempHex in hexsignal)
        {
            try {
                when (_tempHex)
                {
                    '0' -> bits = "0000"
                    '1' -> bits = if (reverseBit) "1000"  else "0001"
                    '2' -> bits = if (reverseBit) "0100"  else "0010"
                    '3' -> bits = if (reverseBit) "1100"  else "0011"
                    '4' -> bits = if (reverseBit) "0010"  else "0100"
                    '5' -> bits = if (reverseBit) "1010"  else "0101"
                    '6' -> bits = "0110"
                    '7' -> bits = if (reverseBit) "1110"  else "0111"
                    '8' -> bits = if (reverseBit) "0001"  else "1000"
                    '9' -> bits = "1001"
                    'A' -> bits = if (reverseBit) "0101"  else "1010"
                    'B' -> bits = if (reverseBit) "1101"  else "1011"
                    'C' -> bits = if (reverseBit) "0011"  else "1100"
                    'D' -> bits = if (reverseBit) "1011"  else "1101"
                    'E' -> bits = if (reverseBit) "0111"  else "1110"
                    'F' -> bits = "1111"
                    else -> println("Invalid Input")
                }

                var bitss: Array<String> = bits.split("".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // For "1010" this appends 560,1690, 560,560, 560,1690, 560,560.
                for (i in 1..4)
                {
                    if (bitss[i] == "1"){
                        codeData.add(BIT_SET_DURATION)
                        codeData.add(HEADER_SPACE1)
                    }
                    else if (bitss[i] == "0")
                    {
                        codeData.add(BIT_SET_DURATION)
                        codeData.add(BIT_SET_DURATION)
                    }
                }
            }catch (e: NumberFormatException) {
                println("Invalid Input")
            }
        }
        // Copies the first irCodeLength entries, placing the data between the two header slots and
        // the trailer.
        for (i:Int in 0..irCodeLength-1)
        {
            rcCodeData[2 + i] = codeData[i]
        }
        // The local array shadows the property of the same name, so this assignment is what
        // publishes it.
        this.rcCodeData = rcCodeData
    }
}
