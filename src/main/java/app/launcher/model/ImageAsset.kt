package app.launcher.model

import android.graphics.Bitmap

class ImageAsset(var bitmap: Bitmap? = null)
