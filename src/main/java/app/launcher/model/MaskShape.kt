package app.launcher.model

// A mask's path and opacity, each given as keyframes
class MaskShape(val maskPath: AnimatableValue, val opacity: AnimatableValue)

class AnimatableValue(val keyframes: List<*>) {
    fun createAnimation() = KeyframeAnimation(keyframes)
}

open class KeyframeAnimation(val keyframes: List<*>)

class PathAnimation(keyframes: List<*>) : KeyframeAnimation(keyframes)
