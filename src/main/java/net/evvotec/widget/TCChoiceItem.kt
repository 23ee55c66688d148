/*
 * Plain holder pairing a display title with a separate value.
 */
package net.evvotec.widget

data class TCChoiceItem(
        var title: String = "",
        var vale: String = ""
)
