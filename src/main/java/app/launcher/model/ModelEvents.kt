package app.launcher.model

import java.security.MessageDigest

enum class ModelEvent { CHANNEL_VERSION }

interface ModelEventHandler {
    fun accepts(event: ModelEvent): Boolean
}

interface ModelCallbacks {
    fun computeHash(event: ModelEvent, holder: MultiTypeHolder): HashResult
}

/** Runs each scheduled event at once and keeps the hashes it yields. */
class UpdateScheduler(private val helper: HashHelper) {
    @JvmField
    val results = ArrayList<HashResult>()

    fun schedule(event: ModelEvent, handler: ModelEventHandler) {
        if (handler.accepts(event) && handler is ModelCallbacks) {
            results.add(handler.computeHash(event, MultiTypeHolder(event, handler, helper, 3, false)))
        }
    }
}

class HashState(@JvmField val rounds: Int)

data class HashResult(@JvmField val hex: String)

class HashHelper(private val algorithm: String) {
    companion object {
        // Digests the text state.rounds times; the holder and the int arguments add nothing to it.
        @JvmStatic
        fun mix(
            helper: HashHelper, holder: MultiTypeHolder, offset: Int, text: StringBuilder, start: Int, end: Int,
            state: HashState, flags: Int
        ): HashResult {
            val digest = MessageDigest.getInstance(helper.algorithm)
            var bytes = text.toString().toByteArray()
            repeat(state.rounds) { bytes = digest.digest(bytes) }
            return HashResult(bytes.joinToString("") { "%02x".format(it) })
        }
    }
}
