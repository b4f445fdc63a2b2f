package app.launcher.model

import android.os.Bundle

class DaylightState

interface FrameTarget

class FrameTask(val holder: MultiTypeHolder)

interface Transform

class TransformImpl : Transform

interface TransformListener

interface Backend

class DefaultStrategy(val mode: Int)

class DefaultPolicy(val mode: Int)

// Sees loudness parameters before they reach a codec; DEFAULT hands them on unchanged
fun interface ParameterListener {
    fun onParameterUpdate(parameters: Bundle): Bundle

    companion object {
        val DEFAULT = ParameterListener { it }
    }
}
