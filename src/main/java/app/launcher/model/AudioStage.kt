package app.launcher.model

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

// One stage of the audio chain
interface AudioStage {
    companion object {
        @JvmField
        val EMPTY_BUFFER: ByteBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    }
}

class StreamFormat(val sampleRate: Int, val channelCount: Int, val encoding: Int) {
    companion object {
        @JvmField
        val NOT_SET = StreamFormat(-1, -1, -1)
    }
}

class SilenceTrimmer : AudioStage

class SpeedChanger : AudioStage {
    var speed = 1f
    var pitch = 1f
    var pendingOutputSampleRate = -1
    lateinit var pendingInputFormat: StreamFormat
    lateinit var pendingOutputFormat: StreamFormat
    lateinit var inputFormat: StreamFormat
    lateinit var outputFormat: StreamFormat
    lateinit var buffer: ByteBuffer
    lateinit var shortBuffer: ShortBuffer
    lateinit var outputBuffer: ByteBuffer
}
