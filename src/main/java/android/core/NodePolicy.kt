package android.core

/** Overrides of node flags by output target; no target overrides a flag, so every query answers `null`. */
object NodePolicy {
    @JvmStatic
    fun getPolicyFlag(node: Node?, target: PageScroller): Boolean? {
        return null
    }
}
