package app.launcher.model

import androidx.recyclerview.widget.RecyclerView

typealias ListLayoutManager = RecyclerView.LayoutManager

// The adapter position of the first laid-out item, or NO_POSITION when none is laid out
fun ListLayoutManager.currentPosition() = getChildAt(0)?.let(::getPosition) ?: RecyclerView.NO_POSITION

interface ListCallback
