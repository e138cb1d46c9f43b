package android.core

/**
 * Where a view is drawn (main screen, dialogs, lists, charts, ...): it picks the theme, the scale
 * and the colours a view paints with.
 */
enum class RenderContext {
    DEFAULT,
    Default,
    MAIN,
    PRIMARY,
    SECONDARY,
    TERTIARY,
    APP,
    CALCULATOR,
    STANDARD,
    THEME,
    CURRENT,
    CANVAS,
    CHART,
    GRAPH,
    PLOT,
    GRID,
    FORMULA,
    INPUT,
    BUTTON,
    HINT,
    INDICATOR,
    LIST,
    VALUE_LIST,
    MENU,
    SIDE,
    COMPACT,
    PADDED,
    LABELED,
    UNSCALED,
    SCALE_TO_FIT,
    HiPER,
    L,
    M;

    companion object {
        @JvmStatic
        val defaultInstance: RenderContext
            get() = DEFAULT

        @JvmStatic
        val default: RenderContext
            get() = DEFAULT

        @JvmStatic
        val instance: RenderContext
            @JvmName("instance") get() = DEFAULT

        @JvmField
        val INSTANCE: RenderContext = DEFAULT

        @JvmStatic
        val renderContext: RenderContext
            get() = DEFAULT

        @JvmStatic
        val defaultExpression: RenderContext
            get() = DEFAULT

        @JvmStatic
        fun getInstance(): RenderContext = DEFAULT
    }
}
