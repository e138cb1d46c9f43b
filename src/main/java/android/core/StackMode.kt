package android.core

/** How AdaptiveLayout places its two children: side by side, or the second one below. */
enum class StackMode {
    SPLIT,
    BOTTOM
}
