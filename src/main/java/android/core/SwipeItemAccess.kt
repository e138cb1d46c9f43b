package android.core

/*
 * Accessor functions of the swipe item views under the getter names their users call
 * (the views keep these values as properties).
 */

/** Space above the content. */
fun SwipeItemView.getTopPadding(): Float = topPadding

/** Space below the content. */
fun SwipeItemView.getBottomPadding(): Float = bottomPadding

/** Space before the content. */
fun SwipeItemView.getStartPadding(): Float = startPadding

/** Space after the content. */
fun SwipeItemView.getEndInset(): Float = endInset

/** Width of the area an edge action takes. */
fun SwipeItemView.getActionWidth(): Float = actionWidth

/** Width left for the content between the paddings. */
fun SwipeItemView.getContentWidth(): Float = contentWidth

/** Size unit of the item marks. */
fun SwipeItemView.getItemWidth(): Float = itemWidth

/** Height of the item marks. */
fun SwipeItemView.getItemHeight(): Float = itemHeight

/** The tree the view shows. */
fun SwipeItemView.getItemTree(): Node? = itemTree

/** Space before the content. */
val SwipeItemView.leftPadding: Float
    get() = startPadding

/** Space after the content. */
val SwipeItemView.rightPadding: Float
    get() = endInset
