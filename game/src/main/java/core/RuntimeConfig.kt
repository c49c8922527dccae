/*
 * One shared instance, reached through getInstance, whose iosVersion the host writes and other
 * code reads.
 */
package core

/** Facts about the device the game runs on, set by its host. */
class RuntimeConfig private constructor() {
    var iosVersion = ""

    companion object {
        private val instance = RuntimeConfig()

        fun getInstance(): RuntimeConfig = instance
    }
}
