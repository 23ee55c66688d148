/*
 * Fixed timing strings for the jack library: index 0 of the code data list is the 0-bit pair and
 * index 1 the 1-bit pair, and the trailer ends on a 40000 us space.
 */
package net.evvotec.app.tcapp.Remote

/**
 * Framing handed to the Tasogo audio-jack library with each code: the leader and trailer as
 * "mark,space" in microseconds, and the mark/space pair of a 0 bit and of a 1 bit (NEC timings).
 */
class RemoteTasogoConstant {

    fun getTASOGO_START_STR(): String = "9000,4500"

    fun getTASOGO_END_STR(): String = "560,40000"

    fun getTASOGO_CODE_DATA_LIST(): Array<String> = arrayOf("560,560", "560,1690")
}
