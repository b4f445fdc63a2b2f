package app.launcher.model

enum class TransportPriority { DEFAULT, VERY_LOW, HIGHEST }

class TransportTarget(val backendName: String, val extras: ByteArray?, val priority: TransportPriority)
