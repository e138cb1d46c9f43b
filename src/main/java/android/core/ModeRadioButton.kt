/*
 * A tappable row with an icon, a title and a note that checks itself when clicked. Its background
 * holds rounded drawables for the checked and focused states. Joining a RadioSelectionGroup lets a
 * check here uncheck the other members. An optional ValueChangeCallback hears each change of
 * state. buildViews runs from init, so the title, note and icon setters work right after
 * construction.
 */
package android.core

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cz.syredex.pro.R

class ModeRadioButton(context: Context) : RelativeLayout(context, null as AttributeSet?), Checkable {
    private var listener: ValueChangeCallback? = null
    private lateinit var iconView: ImageView
    /**
     * Only setChecked changes this flag, and onCreateDrawableState reads it.
     */
    private var checked: Boolean = false
    private var group: RadioSelectionGroup? = null
    private lateinit var titleView: TextView
    private lateinit var noteView: TextView

    init {
        buildViews(context)
    }

    fun setNote(str: String?) {
        noteView.text = str
    }

    /**
     * Only acts while the title is a direct child, so a second call returns early. The wrapper
     * takes over the title's id and its old RelativeLayout params at index 1, so the note's
     * below-title rule still resolves. The title gets wrap-content params and id 0, so two views
     * don't share the id.
     */
    fun rebuildTitle() {
        if (titleView.parent !== this) {
            return
        }
        removeView(titleView)
        val layoutParams = titleView.getLayoutParams() as RelativeLayout.LayoutParams
        titleView.setLayoutParams(LinearLayout.LayoutParams(-2, -2))
        titleView.setId(0)
        val wrapWithLabel = DialogUtils.instance.wrapWithLabel(titleView)
        wrapWithLabel.setId(R.id.compoundButtonTitle)
        addView(wrapWithLabel, 1, layoutParams)
    }

    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun buildViews(context: Context) {
        val host = AppHost.instance
        // Shared margin: 7 dp converted by host.dpToPx and truncated, so for example 17.5 px
        // becomes 17.
        val i = host.dpToPx(7f).toInt()
        this.iconView = ImageView(context)
        this.iconView.setId(R.id.compoundButtonIcon)
        val layoutParams = LayoutParams(-2, -2)
        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL, and -2 is WRAP_CONTENT.
        layoutParams.addRule(9)
        layoutParams.addRule(15)
        layoutParams.leftMargin = i
        layoutParams.topMargin = i
        layoutParams.rightMargin = i
        layoutParams.bottomMargin = i
        addView(this.iconView, 0, layoutParams)
        this.titleView = TextView(context)
        this.titleView.setId(R.id.compoundButtonTitle)
        this.titleView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        val layoutParams2 = LayoutParams(-1, -2)
        // Rule 1 is RIGHT_OF the icon and -1 is a MATCH_PARENT width; rebuildTitle expects the
        // title at index 1.
        layoutParams2.addRule(1, R.id.compoundButtonIcon)
        layoutParams2.topMargin = i
        layoutParams2.rightMargin = i
        addView(this.titleView, 1, layoutParams2)
        this.noteView = TextView(context)
        this.noteView.setId(R.id.compoundButtonNote)
        this.noteView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Small)
        val layoutParams3 = LayoutParams(-1, -2)
        layoutParams3.addRule(1, R.id.compoundButtonIcon)
        // Rule 3 places the note BELOW whichever view carries the compoundButtonTitle id.
        layoutParams3.addRule(3, R.id.compoundButtonTitle)
        layoutParams3.rightMargin = i
        layoutParams3.bottomMargin = i
        addView(this.noteView, 2, layoutParams3)
        val stateDrawable = StateDrawable()
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = host.dpToPx(3f)
        gradientDrawable.setColor(host.getTheme(RenderContext.DEFAULT)!!.getIntegerValue("")!!)
        stateDrawable.addState(intArrayOf(android.R.attr.state_checked), gradientDrawable)
        val gradientDrawable2 = GradientDrawable()
        gradientDrawable2.cornerRadius = host.dpToPx(3f)
        gradientDrawable2.setColor(host.getTheme(RenderContext.DEFAULT)!!.getIntegerValue("")!!)
        stateDrawable.addState(intArrayOf(android.R.attr.state_focused), gradientDrawable2)
        this.iconView.background = host.createRippleDrawable()
        this.titleView.background = host.createRippleDrawable()
        this.noteView.background = host.createRippleDrawable()
        setBackgroundDrawable(stateDrawable)
        // setChecked ignores unchanged values, so the delayed repeat only has an effect if the
        // button was unchecked within those 200 ms.
        setOnClickListener {
            postDelayed({ setChecked(true) }, 200L)
            setChecked(true)
        }
        setFocusable(true)
    }

    fun setGroup(group: RadioSelectionGroup) {
        // Registers this button so the group can reach it; the check state is not changed.
        this.group = group
        group.addCheckable(this)
    }

    fun setListener(callback: ValueChangeCallback?) {
        this.listener = callback
    }

    fun setTitle(str: String?) {
        titleView.text = str
    }

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Slot 0 holds either the checked or the enabled state, which the background drawable
        // matches against; the remaining extraSpace slots stay 0.
        val onCreateDrawableState = IntArray(extraSpace + 1)
        if (isChecked()) {
            onCreateDrawableState[0] = android.R.attr.state_checked
        } else {
            onCreateDrawableState[0] = android.R.attr.state_enabled
        }
        return onCreateDrawableState
    }

    override fun setChecked(checked: Boolean) {
        // Repeated calls with the same value do nothing, so neither the group nor the listener
        // sees duplicates.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
            if (checked) {
                // Only checking, not unchecking, asks the group to clear its other members.
                val group = this.group
                if (group != null) {
                    group.uncheckOthers(this)
                }
            }
            val callback = this.listener
            // The listener hears both directions, along with the new value.
            if (callback != null) {
                callback.onValueChanged(this, checked)
            }
        }
    }

    override fun toggle() {
        setChecked(!isChecked())
    }

    companion object
}
