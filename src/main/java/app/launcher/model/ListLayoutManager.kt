package app.launcher.model

import androidx.recyclerview.widget.RecyclerView

// The adapter position of the first laid-out item, or NO_POSITION when none is laid out
fun RecyclerView.LayoutManager.currentPosition() = getChildAt(0)?.let(::getPosition) ?: RecyclerView.NO_POSITION

interface ListCallback
