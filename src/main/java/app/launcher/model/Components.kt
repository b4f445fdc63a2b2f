package app.launcher.model

import android.content.ClipDescription
import android.net.Uri

interface ContentInfoSource {
    fun inputContentInfo(): Any?
    fun contentUri(): Uri?
    fun description(): ClipDescription?
    fun linkUri(): Uri?
    fun requestPermission()
}

interface OptionsHolder {
    fun options(): Options?
}

class Options

interface Component

interface ComponentOwner

fun interface ComponentFactory {
    fun create(): Component
}

fun interface ContentFactory {
    fun create(): Any
}

class ComponentHost(val owner: ComponentOwner)

class CompositeComponent(val owner: ComponentOwner, val component: Component?, val content: Any, val host: ComponentHost?) :
    Component
