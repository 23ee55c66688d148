/*
 * Holds one activity record as mutable, defaulted fields, so it can be built empty and filled in
 * later.
 */
package net.evvotec.app.tcapp.model

/**
 * Equality, hashing and copy cover all eleven fields, since each sits in the primary constructor.
 */
data class ActItem(
        var key: String = "",
        var title: String = "",
        var desc: String = "",
        var remark: String = "",
        var channel: String = "",
        var rule: Int = 0,
        var repeat: Int = 1,
        var rest: String = "min",
        var type: String = "",
        var point: Int = 0,
        var done: Int = 0
)
