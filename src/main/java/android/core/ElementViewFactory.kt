/*
 * Turns calculation result items into Android view trees for the result screen. buildElementView
 * picks a builder from the item's createKind(), and buildElementList wraps each item in a
 * DetailResultView, gathering seven kinds under shared group headers. The builders share a few
 * helpers: appendLabeledRow makes header rows, createValueField and createExpressionField make
 * value widgets, wrapIndentedSection indents them, and attachActions adds menu or arrow buttons
 * when the item offers actions for a tag. Many builders hand the view they want refreshed back to
 * the item through putToken with a ViewShareHelper, keyed by a tag that is null or a row index.
 * The builders take the current activity from AppHost, and many dereference it with !!, so they
 * throw when none is set.
 */
package android.core

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.syredex.utils.RecognizeImageResult

import cz.syredex.pro.R

/**
 * Rendering engine: transforms [BaseItem] tree into [android.view.View] hierarchy.
 */
class ElementViewFactory internal constructor() {

    /** Creates the view of a single result item according to its kind. */
    fun buildElementView(item: BaseItem): View? {
        // The activity is read before the lock is taken, but the whole dispatch, including every
        // builder's reads of the item's results, runs while SessionController.lock is held.
        // updateDetailView takes the same lock, so a refresh cannot interleave with a build.
        val activity = AppHost.instance.currentActivity
        synchronized(SessionController.lock) {
            // in placeholder mode mode rows are replaced by an empty view
            var placeholder: View? = if (AppState.getDisplayMode() == DisplayMode.PLACEHOLDER) {
                View(activity)
            } else {
                null
            }
            // Each branch casts the item to the class its builder expects, so an item whose kind
            // and class disagree throws ClassCastException here. Kinds j, C, a and N all reach
            // buildFractionView as ExpressionRoots, and d and c reach it through their own
            // classes. Kinds b and D both give a compact buildSimpleRow, f gives the indented one,
            // and any kind not listed yields null.
            return when (item.createKind()) {
                ItemKind.k -> buildFormulaView(item as ItemListController)
                ItemKind.r -> buildListView(item as ExpressionNode)
                ItemKind.Q -> buildSelectList(item as SearchResults)
                ItemKind.g -> buildGroupView(item, item.isSpecial)
                ItemKind.S -> buildSimpleView(item as NodeEvaluator)
                ItemKind.J -> buildAnswerView(item as SolveTask)
                ItemKind.G -> buildTableView(item as LimitsNode)
                ItemKind.H -> buildOptionView(item as Query)
                ItemKind.j -> buildFractionView(item as ExpressionRoots)
                ItemKind.o -> buildGridView(item as ZeroCrossingFinder)
                ItemKind.d -> buildFractionView(item as SeriesPlotter)
                ItemKind.c -> buildFractionView(item as BoundsRule)
                ItemKind.n -> buildChartView(item as TwoVariableFunction)
                ItemKind.C -> buildFractionView(item as ExpressionRoots)
                ItemKind.a -> buildFractionView(item as ExpressionRoots)
                ItemKind.N -> buildFractionView(item as ExpressionRoots)
                ItemKind.y -> buildMixedView(item)
                ItemKind.Z -> buildResultView(item)
                ItemKind.F -> buildLinkView(item)
                ItemKind.HiPER -> buildChoicesView(item as PagedNodeBuilder)
                ItemKind.P -> buildInputRowAlt(item)
                ItemKind.D -> buildSimpleRow(item, true)
                ItemKind.I -> buildSeparatorView(item as PowerSequence)
                ItemKind.l -> buildTermsView(item as DivisionNode)
                ItemKind.b -> buildSimpleRow(item, true)
                ItemKind.f -> buildSimpleRow(item, false)
                // In placeholder mode the empty View made above is returned and buildToggleRow is
                // never called; outside that mode placeholder starts as null, so the toggle row is
                // built and returned.
                ItemKind.A -> {
                    if (placeholder == null) {
                        placeholder = buildToggleRow(item as ModeResult)
                    }
                    placeholder
                }
                ItemKind.q -> buildFormatView(item)
                ItemKind.M -> buildDoubleView(item as UnitConversion)
                ItemKind.h -> buildUnitView(item as UnitElement)
                ItemKind.E -> buildMatrixView(item)
                ItemKind.L -> buildCheckView(item as ColorStripItem)
                ItemKind.i -> buildRepeatView(item as PolynomialRoots)
                ItemKind.B -> buildStepView(item)
                ItemKind.K -> buildNoteView(item)
                ItemKind.m -> buildInputFieldView(item as ResolvedNode)
                ItemKind.U -> buildInputRow(item as BatchEvaluator)
                else -> null
            }
        }
    }

    /** Creates group of values - header followed by values. */
    fun buildGroupView(item: BaseItem, highlighted: Boolean): View {
        // Builds a non-main header with no item actions, then one indented row per result. Each
        // result gets its index as tag ("0", "1", …), and that tag both registers the field's
        // token and selects the item's actions in attachActions. Values are shown as copy(false)
        // of each node. buildElementView passes item.isSpecial as the highlight flag.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val call = item
        appendLabeledRow(section, "" + call.getTypeName(), true, null, false)
        // getResultItems() must return a list here; !! throws NullPointerException when it is
        // null. An empty list yields a section holding only the header.
        val results = call.getResultItems()!!
        var index = 0
        for (node in results) {
            // Example: the third result gets tag "2", so its field is registered under "2" and its
            // menu shows the actions filterActions returns for "2".
            val tag = index.toString()
            val field = createValueField(item, tag)
            field.setData(node.copy(false), false)
            field.setHighlighted(highlighted)
            val view = attachActions(wrapIndentedSection(field), item, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    /** Creates function graph with its header and button row. */
    fun buildRowLayout(roots: ExpressionRoots, width: Int, context: Context): LinearLayout {
        // Builds a vertical layout of an optional header line, kind-specific value rows, the
        // function graph and a row of four graph buttons. The header uses the order type when
        // hasDefaultOrder() is true, otherwise the label when present, with 10dp padding
        // underneath.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val host = AppHost.instance
        val bottomPadding = host.dpToPx(10.0f).toInt()
        // header
        if (roots.hasDefaultOrder()) {
            addTextLine(context, layout, roots.orderType, 0, bottomPadding)
        } else if (roots.label != null) {
            addTextLine(context, layout, roots.label!!, 0, bottomPadding)
        }
        // Only kind d gets a graph built with fullGraph false; every other kind passes true.
        val fullGraph = roots.createKind() != ItemKind.d
        val graph = FunctionGraphView(host.currentActivity, roots, fullGraph)
        // Kind c fixes the graph to the rule's lower and upper bounds. Kind d fits the view to the
        // data and lists up to 20 sub-item rows. Kinds C, a and N fit to the data and show one
        // value row for the first result, so they need at least one result or items[0] throws.
        // Kind j adds sub-item rows only when there is more than one result; other kinds add
        // nothing.
        if (roots.createKind() == ItemKind.c) {
            val bounds = roots as BoundsRule
            graph.setBounds(bounds.getLowerBound(), bounds.getUpperBound())
        } else if (roots.createKind() == ItemKind.d) {
            graph.fitToData()
            addSubItems(roots, layout)
        } else if (roots.createKind() == ItemKind.C) {
            graph.fitToData()
            val items = roots.getResults()!!
            // value
            layout.addView(buildValueRow("", items[0].move!!))
        } else if (roots.createKind() != ItemKind.a && roots.createKind() != ItemKind.N) {
            if (roots.createKind() == ItemKind.j) {
                val items = roots.getResults()!!
                if (items.size > 1) {
                    addSubItems(roots, layout)
                }
            }
        } else {
            graph.fitToData()
            val items = roots.getResults()!!
            // value
            layout.addView(buildValueRow("", items[0].move!!))
        }
        // The graph is added after any value rows, so those rows sit above it. Width comes from
        // the caller; buildFractionView passes -1, which is MATCH_PARENT.
        graph.layoutParams = LinearLayout.LayoutParams(width, -2)
        layout.addView(graph)
        // button row
        val buttonRow = SectionLayout(context)
        buttonRow.orientation = LinearLayout.HORIZONTAL
        val sameScaleButton = SameScaleButton(context)
        sameScaleButton.setListener(graph)
        configureActionButton(sameScaleButton)
        buttonRow.addView(sameScaleButton)
        val lockButton = LockButton(context)
        lockButton.setListener(graph)
        configureActionButton(lockButton)
        buttonRow.addView(lockButton)
        val fitButton = FitButton(context)
        fitButton.setListener(graph)
        configureActionButton(fitButton)
        buttonRow.addView(fitButton)
        val resetButton = CircleButtonView(context)
        resetButton.setListener(graph)
        configureActionButton(resetButton)
        buttonRow.addView(resetButton)
        // The row wraps its content (-2) and is pushed to the right edge with a 5dp gap above it.
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.RIGHT
        params.topMargin = host.dpToPx(5.0f).toInt()
        layout.addView(buttonRow, params)
        return layout
    }

    /** Creates caption row. */
    fun addCaption(section: SectionLayout, angular: AngularNumber) {
        // Adds a labelled row evaluating the angular number's radians value; buildStepView calls
        // it after addRowNote.
        addResultRow(section, "", TextDecoder.decode(""), angular.getRadiansValue())
    }

    fun buildResultView(item: BaseItem): View {
        // Casts the item to ResultView; the header gets the item so it can carry that item's
        // actions. createValueField registers the field under the null tag, and the indented
        // wrapper is then registered under the null tag as well.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val result = item as ResultView
        appendLabeledRow(section, "" + result.getType().name, true, result, false)
        val node = result.getResult()
        val field = createValueField(item)
        field.setData(node!!.copy(false), false)
        val wrapper = wrapIndentedSection(field)
        item.putToken(null, ViewShareHelper(wrapper))
        section.addView(wrapper)
        return section
    }

    /** Creates field header row shown with the separator bar. */
    fun appendTitledRow(
        section: SectionLayout?,
        text: String,
        item: BaseItem?,
        isMain: Boolean,
        hasMenu: Boolean = true
    ): SectionLayout {
        // Passes showBar as true, so the separator bar appears whenever isMain is true; with
        // isMain false no bar is drawn.
        return appendLabeledRow(section, text, true, item, isMain, hasMenu)
    }

    /** Creates field header row. */
    fun appendLabeledRow(
        section: SectionLayout?,
        text: String,
        showBar: Boolean,
        item: BaseItem?,
        isMain: Boolean,
        hasMenu: Boolean = true
    ): SectionLayout {
        // Appends a header to the given section, or to a new vertical SectionLayout when section
        // is null, and returns that target so callers such as buildElementList can use the fresh
        // one as a group header.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val target: SectionLayout
        if (section == null) {
            target = SectionLayout(activity)
            target.orientation = LinearLayout.VERTICAL
        } else {
            target = section
        }
        // The caption goes through StringFormatter.getMessage, so the text argument is treated as
        // a message to format, not shown verbatim.
        val caption = StringFormatter.getMessage("" + text + "")
        // padding
        val barPadding = host.dpToPx(25.0f).toInt()
        // Worked example: a main header gets 2dp top and 5dp bottom padding with no left indent; a
        // non-main header gets 15dp top, 2dp bottom and a 10dp left indent (applied below).
        val topPadding = host.dpToPx(if (isMain) 2.0f else 15.0f).toInt()
        val bottomPadding = host.dpToPx(if (isMain) 5.0f else 2.0f).toInt()
        // separator bar
        if (isMain && showBar) {
            val bar = ColorBarView(activity)
            bar.setColorSource(RenderContext.DEFAULT)
            bar.setBarHeight(0.7f)
            bar.setColorKey("")
            bar.setPadding(0, barPadding, 0, 0)
            bar.layoutParams = LinearLayout.LayoutParams(-1, -2)
            target.addView(bar)
        }
        // text view
        val textView = TextView(activity)
        var view: View = textView
        textView.text = caption
        textView.textSize = if (isMain) 18f else 16f
        // Headers use a bold typeface loaded from AppHost and then bold style on top of it.
        textView.setTypeface(host.loadTypeface("", Typeface.BOLD), Typeface.BOLD)
        val theme = host.getTheme(RenderContext.DEFAULT)!!
        // Main and non-main headers take their text colour from different theme keys; !! throws if
        // the theme lacks the key.
        val color = theme.getIntegerValue(if (isMain) "" else "")!!
        textView.setTextColor(color)
        // The id is set on the TextView before any wrapping, so a lookup by R.id.st still finds
        // the text itself inside the frame attachActions may return.
        view.id = R.id.st
        // Actions are attached as a header (forHeader true); arrow buttons are added only when
        // isSimpleElement(item) is true, and hasMenu decides whether arrows come with a menu.
        if (item != null) {
            view = attachActions(view, item, true, null, hasMenu, isSimpleElement(item))
        }
        // bottom and top padding
        view.setPadding(if (!isMain) host.dpToPx(10.0f).toInt() else 0, topPadding, 0, bottomPadding)
        target.addView(view)
        return target
    }

    /** Creates numerator or denominator row of a division. */
    fun buildDivisionRow(division: DivisionNode, numerator: Boolean): SectionLayout {
        // Builds one row of a caption and the numerator (quotient) or denominator (remainder)
        // value of a division; buildTermsView stacks two of these.
        val activity = AppHost.instance.currentActivity!!
        val row = SectionLayout(activity)
        // caption
        val caption = TextIconView(activity, RenderContext.DEFAULT)
        caption.setBehavior(ElementAlign.CENTER)
        caption.setFitWidth(true)
        caption.setSubtitle(
            StringFormatter.getMessage(
                "" + (if (numerator) TextDecoder.decode("") else RecognizeImageResult.decode(""))
            ) + "",
            false
        )
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER_VERTICAL
        row.addView(caption, params)
        // value
        val tag = if (numerator) "" else ""
        // The tag depends on the numerator flag, so the two rows of one division register their
        // fields and look up their actions under different tags.
        val field = createValueField(division, tag)
        // BufferSign.E replaces the style createValueField set from the division's base.
        field.setStyle(BufferSign.E)
        // The returned list is not used; the call only runs before quotient and remainder are
        // read.
        division.getResultItems()
        field.setData(if (numerator) division.quotient else division.remainder, false)
        row.addView(attachActions(field, division, false, tag))
        return row
    }

    /**
     * Returns a vertical section indented 10dp on the left. With a null view it returns an empty
     * indented container that callers such as buildInputRow fill and turn horizontal.
     */
    fun wrapIndentedSection(view: View?): SectionLayout {
        val host = AppHost.instance
        val section = SectionLayout(host.currentActivity)
        section.orientation = LinearLayout.VERTICAL
        section.setPadding(host.dpToPx(10.0f).toInt(), 0, 0, 0)
        if (view != null) {
            section.addView(view)
        }
        return section
    }

    /** Label and expression row. */
    fun buildValueRow(label: String, node: Node): SectionLayout {
        // Builds a row of a label indicator and a read-only-style expression editor, with 12dp
        // between them and 10dp under the row; addSubItems numbers these rows.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val bottomPadding = host.dpToPx(10.0f).toInt()
        val row = SectionLayout(activity)
        // label
        val labelView = CirclePageIndicator2(activity, RenderContext.DEFAULT, label)
        labelView.setPadding(0, 0, host.dpToPx(12.0f).toInt(), 0)
        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(labelView, labelParams)
        // value
        val editor = createExpressionField(null)
        editor.setModel(NodeWrapper(node, false))
        row.setPadding(0, 0, 0, bottomPadding)
        val editorParams = LinearLayout.LayoutParams(-2, -2)
        editorParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(editor, editorParams)
        return row
    }

    /**
     * Creates an EditorView centred, movable and long-pressable; its render mode is the item's
     * base, or NumberBase.E without an item. Only when an item is given is the editor registered
     * with it under tag, which defaults to null.
     */
    fun createExpressionField(item: BaseItem?, tag: String? = null): EditorView {
        val activity = AppHost.instance.currentActivity!!
        val editor = EditorView(activity, RenderContext.DEFAULT)
        val format = if (item != null) {
            item.base
        } else {
            NumberBase.E
        }
        editor.setRenderMode(format)
        editor.setBehavior(ElementAlign.CENTER)
        editor.setMoveAllowed(true)
        editor.setLongPressEnabled(true)
        editor.layoutParams = LinearLayout.LayoutParams(-2, -2)
        if (item != null) {
            item.putToken(tag, ViewShareHelper(editor))
        }
        return editor
    }

    /**
     * Same 10dp left indent as wrapIndentedSection but in a ViewGroup2 container; buildGridView
     * uses it for its rows.
     */
    fun wrapIndentedItem(view: View?): ViewGroup2 {
        val host = AppHost.instance
        val group = ViewGroup2(host.currentActivity)
        group.setPadding(host.dpToPx(10.0f).toInt(), 0, 0, 0)
        if (view != null) {
            group.addView(view)
        }
        return group
    }

    /** Creates field. */
    fun createValueField(item: BaseItem?, tag: String? = null): TextIconView {
        // Creates the standard value widget: a centred TextIconView that fits its width, can be
        // moved and long-pressed, styled from the item's base or NumberBase.E when there is no
        // item. With an item it is registered under tag (null by default), so callers that pass an
        // index tag get one token per row.
        val activity = AppHost.instance.currentActivity!!
        val field = TextIconView(activity, RenderContext.DEFAULT)
        // Filter.c is the default font override; buildChoicesView replaces it with the builder's
        // page type.
        field.setFontOverride(Filter.c)
        val format = if (item != null) {
            item.base
        } else {
            NumberBase.E
        }
        field.setStyle(format)
        field.setBehavior(ElementAlign.CENTER)
        field.setFitWidth(true)
        field.setMoveAllowed(true)
        field.setLongPressEnabled(true)
        field.layoutParams = LinearLayout.LayoutParams(-2, -2)
        if (item != null) {
            item.putToken(tag, ViewShareHelper(field))
        }
        return field
    }

    /** Creates field group. */
    fun buildListView(expression: ExpressionNode): View {
        // Builds an ExpressionNode's result list. The size is taken from a possibly null list, so
        // null counts as zero results.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // list count
        val results = expression.getResultItems()
        val size = results?.size ?: 0
        val kindName = expression.createKind().name
        val title: String
        val prefix: String
        // With neither multiple results nor expansion, the title is the kind name, extended when
        // the session is approximate. Otherwise the prefix is the kind name plus a suffix and the
        // title adds a singular or plural ending chosen by size == 1.
        if (!expression.hasMultiple() && !expression.isExpanded()) {
            title = if (expression.currentSession.isApproximate()) kindName + "" else kindName
            prefix = title
        } else {
            prefix = kindName + ""
            title = prefix + (if (size == 1) RecognizeImageResult.decode("") else TextDecoder.decode(""))
        }
        // header
        if (size <= 1) {
            appendTitledRow(section, title, expression, true)
        } else {
            appendLabeledRow(section, title, true, null, true)
        }
        // empty list
        if (size == 0) {
            val field = createValueField(expression)
            field.setData(expression.baseNode, false)
            section.addView(field)
            return section
        }
        // list
        val items = expression.getResultItems()!!
        var first = true
        var index = 0
        // Rows are separated by spacers; the first row gets none. Example: three results give
        // field, spacer, field, spacer, field with tags "0", "1", "2".
        for (node in items) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            // Each field is first registered under the null tag by createValueField; with several
            // results it is registered again below under its index tag.
            val field = createValueField(expression)
            val rules = CellRules.instance
            // Nodes that CellRules maps to a symbol are shown as subtitle text built from the
            // prefix and that symbol instead of as data, and they skip highlighting.
            if (rules.hasSymbol(node)) {
                val text = "" + prefix + "" + rules.getSymbol(node)
                field.setSubtitle(StringFormatter.getMessage(text), false)
            } else {
                field.setData(node, false)
                if (expression.angleMode == Policy.SPECIAL) {
                    field.setHighlighted(expression.isSpecial)
                }
            }
            // Only multi-result lists get index tags and action buttons; a single row is added
            // bare.
            if (size > 1) {
                val tag = index.toString()
                expression.putToken(tag, ViewShareHelper(field))
                section.addView(attachActions(field, expression, false, tag))
            } else {
                section.addView(field)
            }
            index++
        }
        return section
    }

    /** Creates color strip view. */
    fun buildCheckView(strip: ColorStripItem): View {
        // Builds a colour strip under a main titled header. Width is MATCH_PARENT (-1) in tablet
        // layout and WRAP_CONTENT (-2) otherwise.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        var width = -1
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header row
        addTitleRow(section, TextDecoder.decode(""), strip)
        val tablet = isTabletLayout()
        if (!tablet) {
            width = -2
        }
        // This second assignment replaces the layout params set above, so the section's width
        // follows the tablet check.
        section.layoutParams = LinearLayout.LayoutParams(width, -2)
        // content row
        val stripView = ColorStripView(activity, RenderContext.DEFAULT, "")
        stripView.layoutParams = LinearLayout.LayoutParams(width, -2)
        // Outside tablet layout the strip is indented 30dp; both layouts get 10dp above it.
        stripView.setPadding(if (tablet) 0 else host.dpToPx(30.0f).toInt(), host.dpToPx(10.0f).toInt(), 0, 0)
        section.addView(stripView)
        // The whole section, header included, is registered as the item's null-tag token.
        strip.putToken(null, ViewShareHelper(section))
        return section
    }

    /** Creates field group with mutually exclusive values. */
    fun buildChoicesView(builder: PagedNodeBuilder): View? {
        // Builds rows for a PagedNodeBuilder's results. When the page type is Filter.c the view is
        // plain: no header and no indentation.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val size = builder.getResultItems()!!.size
        val plain = builder.pageType == Filter.c
        if (!plain) {
            // header row
            if (size == 1) {
                appendTitledRow(section, "" + builder.pageType, builder, false, true)
            } else {
                appendTitledRow(section, "" + builder.pageType, builder, false, false)
            }
        }
        val results = builder.getResultItems() ?: return null
        var first = true
        var index = 0
        for (node in results) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            // A single result uses the null tag; several use "0", "1", … for token and action
            // lookup.
            val tag = if (size > 1) index.toString() else null
            val field = createValueField(builder, tag)
            var view: View = field
            // the index is the id used to update the value later
            view.id = index
            // The page type replaces the Filter.c font override set by createValueField.
            field.setFontOverride(builder.pageType)
            // Highlighting follows isSpecial only when the builder's alignment is Policy.DEFAULT.
            if (builder.alignment == Policy.DEFAULT) {
                field.setHighlighted(builder.isSpecial)
            }
            field.setData(node, false)
            // The id stays on the field itself; wrapping it keeps findViewById working on the
            // outer view.
            if (!plain) {
                view = wrapIndentedSection(view)
            }
            if (size > 1) {
                section.addView(attachActions(view, builder, false, tag))
            } else {
                section.addView(view)
            }
            index++
        }
        return section
    }

    fun buildLinkView(item: BaseItem): View {
        // Same layout as buildResultView without the ResultView cast: a non-main header with the
        // item's actions, then a copied result in an indented wrapper registered under the null
        // tag. getResult() must not be null.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val descriptor = item
        // header
        appendLabeledRow(section, "" + descriptor.getTypeName(), true, descriptor, false)
        // value
        val node = descriptor.getResult()
        val field = createValueField(item)
        field.setData(node!!.copy(false), false)
        val wrapper = wrapIndentedSection(field)
        item.putToken(null, ViewShareHelper(wrapper))
        section.addView(wrapper)
        return section
    }

    /** Creates header and field. */
    fun buildSimpleRow(item: BaseItem, compact: Boolean): View {
        // Builds a titled header and one result field. compact is also passed as isMain, so
        // compact rows get a main header with bar and an unindented field, and non-compact rows
        // get a smaller header and an indented field.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        appendTitledRow(section, item.createKind().name, item, compact)
        // content
        val field = createValueField(item)
        field.setData(item.getResult(), false)
        // The item is cast to ExpressionNode here, so any other class throws ClassCastException;
        // highlighting applies only when its angleMode is Policy.SPECIAL.
        if ((item as ExpressionNode).angleMode == Policy.SPECIAL) {
            field.setHighlighted(item.isSpecial)
        }
        if (compact) {
            section.addView(field)
            return section
        }
        section.addView(wrapIndentedSection(field))
        return section
    }

    /** Creates subheader and field. */
    fun buildSimpleView(evaluator: NodeEvaluator): View {
        // Builds a main header with bar and the evaluator's actions, then the result field
        // unindented; getResult() must not be null.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        addTitleRow(section, TextDecoder.decode(""), evaluator)
        // row
        val field = createValueField(evaluator)
        val node = evaluator.getResult()!!
        field.setData(node, false)
        section.addView(field)
        return section
    }

    /** Creates list of stretched fields. */
    fun buildInputRow(batch: BatchEvaluator): View {
        // Builds a plural-aware main header without actions, then one indented horizontal row per
        // result. Example: two results give rows tagged "0" and "1" separated by a spacer.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        val items = batch.getResultItems()!!
        val size = items.size
        // header
        appendLabeledRow(
            section,
            batch.createKind().name + (if (size == 1) RecognizeImageResult.decode("") else TextDecoder.decode("")),
            true, null, true
        )
        // values
        var first = true
        var index = 0
        for (node in items) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            val row = wrapIndentedSection(null)
            row.orientation = LinearLayout.HORIZONTAL
            val field = createValueField(batch)
            field.setData(node, false)
            field.setFitWidth(true)
            // Width 0 with weight 1 makes the field take the row's whole remaining width.
            row.addView(field, LinearLayout.LayoutParams(0, -2, 1.0f))
            val tag = index.toString()
            // The row container, not the field, is registered under the index tag; the field
            // itself is registered under the null tag by createValueField.
            batch.putToken(tag, ViewShareHelper(row))
            val view = attachActions(row, batch, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    fun buildInputFieldView(resolved: ResolvedNode): View {
        // Same layout as buildInputRow for a ResolvedNode: plural-aware header, then indented
        // full-width rows tagged by index with the row registered as token and wrapped in actions.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        val items = resolved.getResultItems()!!
        val size = items.size
        // header
        appendLabeledRow(
            section,
            resolved.createKind().name + (if (size == 1) RecognizeImageResult.decode("") else TextDecoder.decode("")),
            true, null, true
        )
        // values
        var first = true
        var index = 0
        for (node in items) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            val row = wrapIndentedSection(null)
            row.orientation = LinearLayout.HORIZONTAL
            val field = createValueField(resolved)
            field.setData(node, false)
            field.setFitWidth(true)
            row.addView(field, LinearLayout.LayoutParams(0, -2, 1.0f))
            val tag = index.toString()
            resolved.putToken(tag, ViewShareHelper(row))
            val view = attachActions(row, resolved, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    /** Creates chart. */
    fun buildChartView(function: TwoVariableFunction): View {
        // Builds a titled header, an optional order line, a 3D surface and a button bar whose
        // buttons all control that surface.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        val padding = host.dpToPx(10.0f).toInt()
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        appendTitledRow(section, function.createKind().name, function, true)
        if (function.hasDefaultOrder()) {
            addTextLine(activity, section, function.orderType, 0, padding)
        }
        // view
        val surface = Surface3DView(host.currentActivity!!, function)
        surface.layoutParams = LinearLayout.LayoutParams(-1, -2)
        section.addView(surface)
        // button row
        val buttonLine = RelativeLayout(activity)
        val buttonGroup = ArrayList<View>()
        val moveXyButton = KeyedPickerView(activity, ButtonKind.MOVE_XY, R.drawable.ic_move_xy)
        moveXyButton.id = R.id.b1
        moveXyButton.registerListener(surface)
        moveXyButton.setOccurrenceSource("", null)
        moveXyButton.setSelector("")
        moveXyButton.setScale(1.3f)
        // The same list instance is passed to all three picker buttons and grows as each one is
        // added, ending with all three.
        moveXyButton.setLinkedViews(buttonGroup)
        buttonGroup.add(moveXyButton)
        val moveXyParams = RelativeLayout.LayoutParams(-2, -2)
        moveXyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        buttonLine.addView(moveXyButton, moveXyParams)
        val moveSzButton = KeyedPickerView(activity, ButtonKind.MOVE_SZ, R.drawable.ic_move_sz)
        moveSzButton.id = R.id.b2
        moveSzButton.registerListener(surface)
        moveSzButton.setOccurrenceSource("", null)
        moveSzButton.setSelector("")
        moveSzButton.setScale(1.3f)
        moveSzButton.setLinkedViews(buttonGroup)
        buttonGroup.add(moveSzButton)
        val moveSzParams = RelativeLayout.LayoutParams(-2, -2)
        moveSzParams.addRule(RelativeLayout.RIGHT_OF, R.id.b1)
        buttonLine.addView(moveSzButton, moveSzParams)
        // rotate
        val rotateButton = KeyedPickerView(activity, ButtonKind.ROTATE, R.drawable.ic_rotate)
        rotateButton.registerListener(surface)
        rotateButton.setOccurrenceSource("", null)
        rotateButton.setSelector("")
        rotateButton.setScale(1.3f)
        rotateButton.setLinkedViews(buttonGroup)
        buttonGroup.add(rotateButton)
        val rotateParams = RelativeLayout.LayoutParams(-2, -2)
        rotateParams.addRule(RelativeLayout.RIGHT_OF, R.id.b2)
        buttonLine.addView(rotateButton, rotateParams)
        // reset
        val resetButton = CircleButtonView(activity)
        resetButton.id = R.id.b4
        resetButton.setListener(surface)
        resetButton.setOccurrenceSource("", null)
        resetButton.setSelector("")
        resetButton.setScale(1.3f)
        val resetParams = RelativeLayout.LayoutParams(-2, -2)
        resetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        buttonLine.addView(resetButton, resetParams)
        // grid
        val gridButton = ColoredTile(activity)
        gridButton.id = R.id.b5
        gridButton.callback = surface
        gridButton.setOccurrenceSource("", null)
        gridButton.setSelector("")
        gridButton.setScale(1.3f)
        val gridParams = RelativeLayout.LayoutParams(-2, -2)
        gridParams.addRule(RelativeLayout.LEFT_OF, R.id.b4)
        buttonLine.addView(gridButton, gridParams)
        // lock
        val lockButton = LockButton(activity)
        lockButton.id = R.id.b6
        lockButton.setListener(surface)
        lockButton.setOccurrenceSource("", null)
        lockButton.setSelector("")
        lockButton.setScale(1.3f)
        val lockParams = RelativeLayout.LayoutParams(-2, -2)
        lockParams.addRule(RelativeLayout.LEFT_OF, R.id.b5)
        buttonLine.addView(lockButton, lockParams)
        // same scale
        val sameScaleButton = SameScaleButton(activity)
        sameScaleButton.setListener(surface)
        sameScaleButton.setOccurrenceSource("", null)
        sameScaleButton.setSelector("")
        sameScaleButton.setScale(1.3f)
        val sameScaleParams = RelativeLayout.LayoutParams(-2, -2)
        sameScaleParams.addRule(RelativeLayout.LEFT_OF, R.id.b6)
        buttonLine.addView(sameScaleButton, sameScaleParams)
        // The bar spans the width with 5dp above it.
        val lineParams = LinearLayout.LayoutParams(-1, -2)
        lineParams.gravity = Gravity.RIGHT
        lineParams.topMargin = host.dpToPx(5.0f).toInt()
        section.addView(buttonLine, lineParams)
        // The surface alone is registered as the item's null-tag token.
        function.putToken(null, ViewShareHelper(surface))
        return section
    }

    fun buildDoubleView(conversion: UnitConversion): View {
        // Builds a unit conversion: an extra main header when the target unit is AngleUnit.HiPER,
        // then a non-main header named after the unit and the value with its unit subtitle.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        if (conversion.targetUnit == AngleUnit.HiPER) {
            appendTitledRow(section, RecognizeImageResult.decode(""), null, true)
        }
        // header
        appendTitledRow(section, "" + conversion.targetUnit, conversion, false)
        val field = createValueField(conversion)
        field.setStyle(BufferSign.E)
        field.setData(conversion.getResult(), false)
        setUnitText(field, conversion.targetUnit)
        // With a null item attachActions returns the indented field unchanged, so this row never
        // gets action buttons.
        section.addView(attachActions(wrapIndentedSection(field), null, false, null))
        return section
    }

    fun buildAnswerView(task: SolveTask): View {
        // Builds a non-main header named after the task's mode, then either the copied result or a
        // medium-size message when the task has an error.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        appendLabeledRow(section, "" + task.mode.name, true, null, false)
        val view: View
        // On success the field is registered under the null tag by createValueField; on error the
        // message TextView is registered instead.
        if (task.error == null) {
            val field = createValueField(task)
            view = field
            val node = task.getResult()!!
            field.setData(node.copy(false), false)
        } else {
            val textView = TextView(activity)
            view = textView
            textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
            textView.text = StringFormatter.getMessage(RecognizeImageResult.decode(""))
            task.putToken(null, ViewShareHelper(view))
        }
        section.addView(attachActions(wrapIndentedSection(view), task, false, null))
        return section
    }

    /** Creates minimum, maximum and average summary. */
    fun buildSeparatorView(sequence: PowerSequence): View {
        // Builds a main header then one formatted line listing three values of the sequence.
        // ensureCached() returns the index whose operand and following operand are read.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        appendTitledRow(section, TextDecoder.decode(""), sequence, true)
        val lastIndex = sequence.ensureCached()
        val min = sequence.getOperand(lastIndex).toString()
        val max = sequence.getOperandAfter(lastIndex).toString()
        val avg = sequence.getResult().toString()
        // The message receives max, min and average in that order, so the format string's
        // placeholders follow that order.
        val text = StringFormatter.getMessage(RecognizeImageResult.decode(""), max, min, avg)
        val textSize = host.getThemeTextSize(android.R.attr.textAppearanceMedium).toFloat()
        val format = FormatSpec(RenderContext.DEFAULT, text, "", "", "", textSize, "", null, 0)
        // ';' is set as the fill character of this format; addConstantView uses ','.
        format.setFillChar(';')
        val header = HeaderView(activity, RenderContext.DEFAULT)
        header.formatSpec = format
        header.layoutParams = LinearLayout.LayoutParams(-2, -2)
        section.addView(header)
        sequence.putToken(null, ViewShareHelper(header))
        return section
    }

    /** Creates format change row. */
    fun buildToggleRow(mode: ModeResult): View {
        // Builds a toggle row: a main header when not inverse, only a spacer when inverse, then a
        // caption picked by the inverse flag next to the value, which carries the mode's actions
        // under the null tag.
        val activity = AppHost.instance.currentActivity!!
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        if (!mode.inverse) {
            appendTitledRow(section, RecognizeImageResult.decode(""), null, true)
        } else {
            addSpacer(section)
        }
        val row = SectionLayout(activity)
        // caption
        val caption = TextIconView(activity, RenderContext.DEFAULT)
        caption.setBehavior(ElementAlign.CENTER)
        caption.setFitWidth(true)
        caption.setSubtitle(
            StringFormatter.getMessage(
                "" + (if (mode.inverse) TextDecoder.decode("") else RecognizeImageResult.decode(""))
            ) + "",
            false
        )
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER_VERTICAL
        row.addView(caption, params)
        // value
        val field = createValueField(mode)
        field.setStyle(BufferSign.E)
        field.setData(mode.getResult(), false)
        row.addView(attachActions(field, mode, false, null))
        section.addView(row)
        return section
    }

    /** Creates select feedback rows. */
    fun buildSelectList(results: SearchResults): View {
        // Builds a non-main header with no bar and no actions, then one indented full-width row
        // per result. Each field is registered under its index tag and the row gets that tag's
        // actions.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        // caption
        appendLabeledRow(section, results.createKind().name, false, null, false)
        val items = results.getResults()!!
        var first = true
        var index = 0
        for (node in items) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            val row = wrapIndentedSection(null)
            row.orientation = LinearLayout.HORIZONTAL
            val tag = index.toString()
            val field = createValueField(results, tag)
            field.setData(node, false)
            field.setFitWidth(true)
            row.addView(field, LinearLayout.LayoutParams(0, -2, 1.0f))
            val view = attachActions(row, results, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    fun buildTermsView(division: DivisionNode): View {
        // Builds a main header without actions, then the numerator row, a spacer and the
        // denominator row of one division.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        appendTitledRow(section, TextDecoder.decode(""), null, true)
        section.addView(buildDivisionRow(division, true))
        addSpacer(section)
        section.addView(buildDivisionRow(division, false))
        return section
    }

    fun buildFractionView(roots: ExpressionRoots): View {
        // Builds a plotted expression: a titled header, then for kind j a graph/table switch,
        // otherwise just the graph layout.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        val padding = host.dpToPx(10.0f).toInt()
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        var caption = roots.createKind().name
        // A SeriesPlotter caption gets one suffix for two or more points; with fewer points and
        // order 1 it gets one of two suffixes chosen by whether chartType is Flag.PRIMARY;
        // otherwise the kind name stays bare.
        if (roots is SeriesPlotter) {
            if (roots.pointCount >= 2) {
                caption = caption + ""
            } else if (roots.order == 1) {
                if (roots.chartType == Flag.PRIMARY) {
                    caption = caption + ""
                } else {
                    caption = caption + ""
                }
            }
        }
        appendTitledRow(section, caption, roots, true)
        var graphButton: IndicatorView? = null
        var tableButton: IndicatorView? = null
        // Kind j gets two indicator buttons, centred, with 10dp below; each is linked to the other
        // so they act as a pair.
        if (roots.createKind() == ItemKind.j) {
            // page switch buttons
            val buttonRow = LinearLayout(activity)
            buttonRow.setPadding(0, 0, 0, padding)
            graphButton = IndicatorView(activity, false)
            configureActionButton(graphButton)
            buttonRow.addView(graphButton)
            tableButton = IndicatorView(activity, true)
            configureActionButton(tableButton)
            buttonRow.addView(tableButton)
            graphButton.setLinkedViews(mutableListOf(tableButton))
            tableButton.setLinkedViews(mutableListOf(graphButton))
            val params = LinearLayout.LayoutParams(-2, -2)
            params.gravity = Gravity.CENTER_HORIZONTAL
            section.addView(buttonRow, params)
        }
        // The graph layout is built for every kind, with MATCH_PARENT width.
        val rowLayout = buildRowLayout(roots, -1, activity)
        // For kind j the graph and table layouts both live in a ToggleLayout that both buttons
        // drive; the toggle starts on the table when the preferred page is 1. The toggle, not the
        // graph, is registered as the token.
        if (roots.createKind() == ItemKind.j) {
            val toggle = ToggleLayout(activity)
            toggle.setHiddenLayout(rowLayout)
            toggle.addView(rowLayout)
            val tableLayout = buildTableLayout(roots, -1, activity)
            toggle.setShownLayout(tableLayout)
            toggle.addView(tableLayout)
            graphButton!!.setListener(toggle)
            tableButton!!.setListener(toggle)
            toggle.onToggled(AppSettings.getPreferredPage() == 1)
            section.addView(toggle)
            roots.putToken(null, ViewShareHelper(toggle))
            return section
        }
        section.addView(rowLayout)
        roots.putToken(null, ViewShareHelper(rowLayout))
        return section
    }

    /** Creates multiple result. */
    fun buildRepeatView(roots: PolynomialRoots): View {
        // Builds rows for polynomial roots, adding a main header only when the session's complex
        // mode and the global config's differ according to hasSameMode.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        var first = true
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        val environment = roots.currentSession.isComplexEnabled()
        if (!ColorStripItem.hasSameMode(environment, SessionController.instance!!.getConfig().isComplexEnabled())) {
            appendTitledRow(
                section,
                "" + (if (environment) RecognizeImageResult.decode("") else TextDecoder.decode("")),
                null, true
            )
        }
        // The row count comes from pageListLoaded, while each row's value is read from
        // getResultItems() by position through CellRules.getElement.
        val values = roots.pageListLoaded
        val results = roots.getResultItems()
        val size = values!!.size
        var index = 0
        while (index < size) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            val field = createValueField(roots)
            field.setStyle(BufferSign.E)
            // Each field is styled BufferSign.E and registered under its index tag, which also
            // selects its actions.
            field.setData(CellRules.instance.getElement(results, index), false)
            val tag = index.toString()
            roots.putToken(tag, ViewShareHelper(field))
            val view = attachActions(field, roots, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    /** Creates unit field. */
    fun buildUnitView(element: UnitElement): View {
        // Builds a unit element like buildDoubleView: an extra main header when options is
        // AngleUnit.HiPER, a non-main header named after the unit, and the indented value with the
        // unit subtitle and no actions.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        if (element.options == AngleUnit.HiPER) {
            appendTitledRow(section, TextDecoder.decode(""), null, true)
        }
        // header
        appendTitledRow(section, "" + element.options, element, false)
        // content
        val field = createValueField(element)
        field.setStyle(BufferSign.E)
        field.setData(element.getResult(), false)
        setUnitText(field, element.options)
        section.addView(attachActions(wrapIndentedSection(field), null, false, null))
        return section
    }

    /** Creates option field collection. */
    fun buildOptionView(query: Query): View {
        // Builds a Query's results like buildListView, without titles or symbol handling. A null
        // result list counts as zero, giving a main header with the query's actions and the
        // baseNode as the value.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // list count
        val results = query.getResultItems()
        val size = results?.size ?: 0
        val kindName = query.createKind().name
        if (size <= 1) {
            appendTitledRow(section, kindName, query, true)
        } else {
            appendLabeledRow(section, kindName, true, null, true)
        }
        // singular result case
        if (size == 0) {
            val field = createValueField(query)
            field.setData(query.baseNode, false)
            section.addView(field)
            return section
        }
        // list rows
        val items = query.getResultItems()!!
        var first = true
        var index = 0
        for (node in items) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            val field = createValueField(query)
            field.setData(node, false)
            // Highlighting applies only when the query's policy is Policy.SPECIAL.
            if (query.policy == Policy.SPECIAL) {
                field.setHighlighted(query.isSpecial)
            }
            // Several results get index tags and per-row actions; a single result row is added
            // bare.
            if (size > 1) {
                val tag = index.toString()
                query.putToken(tag, ViewShareHelper(field))
                section.addView(attachActions(field, query, false, tag))
            } else {
                section.addView(field)
            }
            index++
        }
        return section
    }

    /** Creates formula editor followed by the values of its constants and functions. */
    fun buildFormulaView(formula: ItemListController): View {
        // Builds a formula editor and then one indented row for each listed name that resolves to
        // a physical constant or a user function.
        val activity = AppHost.instance.currentActivity
        val parser = SessionController.instance!!
        val config = parser.getConfig()
        val section = SectionLayout(activity)
        var first = true
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // header
        appendLabeledRow(section, formula.createKind().name, false, formula, true)
        val editor = createExpressionField(formula)
        val wrapper = NodeWrapper()
        val node = formula.getResult()!!
        // The editor edits a copy of the result node, so edits there do not reach the formula's
        // node directly.
        wrapper.setNode(node.copy(false))
        editor.setModel(wrapper)
        section.addView(editor)
        val entries = formula.items!!
        val size = entries.size
        val environment = SessionController.instance!!.getConfig()
        // One coordinator with fixed settings and exact (non-approximate) evaluation is used for
        // every row value.
        val coordinator = ExecutionCoordinator(
            environment, BufferSign.E, Policy.DEFAULT, Filter.c, Sort.DEFAULT, AngleUnit.HiPER
        )
        coordinator.setApproximate(false)
        for (index in 0 until size) {
            // Entries are cast to String, so a non-string entry throws ClassCastException.
            var name = entries[index] as String
            val function: FunctionDefinition?
            val unit: String?
            val value: Node
            // Physical constants are looked up first, so a user function with a constant's name is
            // never shown; a constant row shows the constant's name, numeric value and unit.
            if (PhysicalConstantsTable.findProperty(name) != null) {
                // physical constant
                val constant = PhysicalConstantsTable.findProperty(name)!!
                name = constant.name
                value = CellRules.instance.numberNode(constant.value)
                unit = constant.unit
                function = null
            } else {
                // user function
                function = SessionController.getModel()!!.options.findFunction(name)
                // Names that are neither constants nor functions with a node are skipped without a
                // row.
                if (function == null || function.node == null) {
                    continue
                }
                value = function.node!!
                unit = null
            }
            // The subheader is added before the first row actually shown, so a formula whose names
            // all get skipped has no subheader.
            if (first) {
                appendLabeledRow(section, RecognizeImageResult.decode(""), false, null, false)
                first = false
            }
            val evaluated = coordinator.evaluate(value)
            if (function != null) {
                // For a user function the shown label uses the function's own name, not the listed
                // entry.
                name = function.name!!
            }
            val label = name + ""
            // With a null item the field registers no token and uses NumberBase.E.
            val field = createValueField(null)
            field.setText(label, false)
            field.setData(evaluated, false)
            if (unit != null) {
                field.setSubtitle(unit, false)
            }
            LinearLayout.LayoutParams(-2, -2).gravity = Gravity.CENTER_VERTICAL
            section.addView(wrapIndentedSection(field))
        }
        return section
    }

    /** Creates field and position list. */
    fun buildGridView(finder: ZeroCrossingFinder): View {
        // Lists zero crossings grouped by category; null points are dropped first.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        val points = finder.getResults()!!.filterNotNull()
        var first = true
        var lastCategory: ChoiceKey? = null
        var index = 0
        for (point in points) {
            if (!first) {
                addSpacer(section)
            } else {
                first = false
            }
            // new header for every category
            if (lastCategory != point.getCategory()) {
                appendLabeledRow(section, finder.createKind().name + "" + point.getCategory(), false, null, false)
                lastCategory = point.getCategory()
            }
            val row = wrapIndentedItem(null)
            val tag = index.toString()
            val field = createValueField(finder, tag)
            field.setStyle(BufferSign.E)
            field.setFitWidth(true)
            // Without a bound the point is shown with a subtitle; with a bound the node and bound
            // are combined into one value by CellRules with Flag.PRIMARY.
            if (point.getBound() == null) {
                field.setData(point.getNode(), false)
                field.setSubtitle(StringFormatter.getMessage(RecognizeImageResult.decode("")), false)
            } else {
                field.setData(CellRules.instance.combine(point.getNode()!!, Flag.PRIMARY, point.getBound()!!), false)
            }
            val params = LinearLayout.LayoutParams(-2, -2)
            params.gravity = Gravity.CENTER_VERTICAL
            row.addView(field, params)
            // Each row is tagged by its index across all categories, not per category.
            val view = attachActions(row, finder, false, tag)
            index++
            section.addView(view)
        }
        return section
    }

    /** Creates table view. */
    fun buildTableView(limits: LimitsNode): View {
        // Builds a table under a main header with the limits' actions; width is MATCH_PARENT in
        // tablet layout and WRAP_CONTENT otherwise.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val tablet = isTabletLayout()
        val width: Int
        if (tablet) {
            width = -1
        } else {
            width = -2
        }
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        addTitleRow(section, TextDecoder.decode(""), limits)
        // content
        val content = SectionLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(if (tablet) 0 else host.dpToPx(30.0f).toInt(), host.dpToPx(10.0f).toInt(), 0, 0)
        content.layoutParams = LinearLayout.LayoutParams(width, -2)
        val scaleView = ScaleView(activity)
        // ensureCached() must return a table; !! throws otherwise. isTransformed() is passed along
        // to the ScaleView.
        val table = limits.ensureCached()!!
        scaleView.setData(table, limits.isTransformed())
        scaleView.layoutParams = LinearLayout.LayoutParams(width, -2)
        content.addView(scaleView)
        // The content block, not the section, is registered as the item's token.
        limits.putToken(null, ViewShareHelper(content))
        section.addView(content)
        return section
    }

    /** Adds the action buttons of the item next to the view when the item has any. */
    fun attachActions(
        view: View,
        item: BaseItem?,
        forHeader: Boolean,
        tag: String?,
        withMenu: Boolean = true,
        withArrows: Boolean = false
    ): View {
        // Wraps the view only when the item has a non-empty action list for this tag; otherwise
        // the view is returned unchanged.
        if (item != null) {
            val tokens = item.filterActions(tag)
            if (tokens != null && tokens.isNotEmpty()) {
                val host = AppHost.instance
                val activity = host.currentActivity!!
                val frame = FrameLayout(activity)
                // Children may draw outside the frame's bounds and padding.
                frame.clipChildren = false
                frame.clipToPadding = false
                // The wrapped view keeps a 32dp right margin so the right-aligned buttons do not
                // cover it.
                val menuMargin = host.dpToPx(32.0f)
                val params = FrameLayout.LayoutParams(-2, -2)
                params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                params.rightMargin = menuMargin.toInt()
                // This replaces any layout params the caller set on the view, such as weights or
                // gravity.
                view.layoutParams = params
                frame.addView(view)
                var menu: MenuPopup? = null
                val previous: DirectionArrowView?
                val next: DirectionArrowView?
                if (withArrows) {
                    val arrows = LinearLayout(activity)
                    arrows.orientation = LinearLayout.HORIZONTAL
                    previous = DirectionArrowView(activity, false)
                    configureNavButton(previous, item, tag, forHeader)
                    arrows.addView(previous)
                    next = DirectionArrowView(activity, true)
                    configureNavButton(next, item, tag, forHeader)
                    arrows.addView(next)
                    previous.setPartner(next)
                    next.setPartner(previous)
                    if (withMenu) {
                        menu = MenuPopup(activity)
                        configureMenuButton(menu, item, tag, forHeader)
                        arrows.addView(menu)
                    }
                    val arrowParams = FrameLayout.LayoutParams(-2, -2)
                    arrowParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    frame.addView(arrows, arrowParams)
                } else {
                    menu = MenuPopup(activity)
                    configureMenuButton(menu, item, tag, forHeader)
                    frame.addView(menu)
                    previous = null
                    next = null
                }
                frame.layoutParams = LinearLayout.LayoutParams(-1, -2)
                // Each created button is asked to redraw after being added.
                if (menu != null) {
                    menu.scheduleRedraw()
                }
                if (previous != null) {
                    previous.scheduleRedraw()
                }
                if (next != null) {
                    next.scheduleRedraw()
                }
                return frame
            }
        }
        return view
    }

    /** Creates the list of result items, grouping some kinds under shared headers. */
    fun buildElementList(items: List<BaseItem>): View {
        // Builds the full result list. Kinds P, g, J, y, Z, F and HiPER are each collected into
        // one ElementGroup created at the position of that kind's first item; later items of the
        // kind join that group even if other items come between.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        var inputGroup: ElementGroup? = null
        var functionGroup: ElementGroup? = null
        var answerGroup: ElementGroup? = null
        var mixedGroup: ElementGroup? = null
        var resultGroup: ElementGroup? = null
        var linkGroup: ElementGroup? = null
        var choiceGroup: ElementGroup? = null
        for (item in items) {
            // Each item gets its DetailResultView as callback, whether grouped or not.
            val detailView = DetailResultView(activity, item)
            item.callback = detailView
            if (item.createKind() == ItemKind.P) {
                if (inputGroup == null) {
                    val header = appendTitledRow(null, TextDecoder.decode(""), null, true)
                    inputGroup = ElementGroup(activity, header)
                    section.addView(inputGroup)
                }
                inputGroup.addView(detailView)
                // Grouped detail views report to their group as listener.
                detailView.listener = inputGroup
                continue
            }
            if (item.createKind() == ItemKind.g) {
                if (functionGroup == null) {
                    val header = appendTitledRow(null, RecognizeImageResult.decode(""), null, true)
                    functionGroup = ElementGroup(activity, header)
                    section.addView(functionGroup)
                }
                functionGroup.addView(detailView)
                detailView.listener = functionGroup
                continue
            }
            if (item.createKind() == ItemKind.J) {
                if (answerGroup == null) {
                    val header = appendTitledRow(null, TextDecoder.decode(""), null, true)
                    answerGroup = ElementGroup(activity, header)
                    section.addView(answerGroup)
                }
                answerGroup.addView(detailView)
                detailView.listener = answerGroup
                continue
            }
            if (item.createKind() == ItemKind.y) {
                if (mixedGroup == null) {
                    val header = appendTitledRow(null, RecognizeImageResult.decode(""), null, true)
                    mixedGroup = ElementGroup(activity, header)
                    section.addView(mixedGroup)
                }
                mixedGroup.addView(detailView)
                detailView.listener = mixedGroup
                continue
            }
            // The result group's header adds an indented note whose text depends on whether the
            // first ResultView found has a value; later items do not change it.
            if (item.createKind() == ItemKind.Z) {
                if (resultGroup == null) {
                    val header = appendTitledRow(null, TextDecoder.decode(""), null, true)
                    val theme = AppHost.instance.getTheme(RenderContext.DEFAULT)
                    val textView = TextView(activity)
                    textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
                    val color = theme!!.getIntegerValue("")!!
                    textView.setTextColor(color)
                    textView.setTypeface(null, Typeface.NORMAL)
                    val message = if ((item as ResultView).hasValue()) {
                        TextDecoder.decode("")
                    } else {
                        RecognizeImageResult.decode("")
                    }
                    textView.text = StringFormatter.getMessage(message)
                    header.addView(wrapIndentedSection(textView))
                    resultGroup = ElementGroup(activity, header)
                    section.addView(resultGroup)
                }
                resultGroup.addView(detailView)
                detailView.listener = resultGroup
                continue
            }
            if (item.createKind() == ItemKind.F) {
                if (linkGroup == null) {
                    val header = appendTitledRow(null, TextDecoder.decode(""), null, true)
                    linkGroup = ElementGroup(activity, header)
                    section.addView(linkGroup)
                }
                linkGroup.addView(detailView)
                detailView.listener = linkGroup
                continue
            }
            if (item.createKind() == ItemKind.HiPER) {
                if (choiceGroup == null) {
                    val header = appendTitledRow(null, RecognizeImageResult.decode(""), null, true)
                    choiceGroup = ElementGroup(activity, header)
                    section.addView(choiceGroup)
                }
                choiceGroup.addView(detailView)
                detailView.listener = choiceGroup
                continue
            }
            // Items of any other kind are added directly in list order.
            section.addView(detailView)
        }
        // A centred footer with id R.id.cl and 25dp padding above and below ends the list.
        val footer = TextView(activity)
        footer.id = R.id.cl
        footer.text = StringFormatter.getMessage(TextDecoder.decode(""))
        footer.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
        val padding = AppHost.instance.dpToPx(25.0f).toInt()
        footer.setPadding(0, padding, 0, padding)
        footer.gravity = Gravity.CENTER_HORIZONTAL
        section.addView(footer)
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        return section
    }

    /** Creates function table with its button row. */
    fun buildTableLayout(roots: ExpressionRoots, width: Int, context: Context): LinearLayout {
        // Builds a function table with sub-item rows (only for more than one result) and a
        // right-aligned bar of reset, fit and point buttons that act on the table.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val items = roots.getResults()!!
        if (items.size > 1) {
            addSubItems(roots, layout)
        }
        val host = AppHost.instance
        val table = FunctionTableView(host.currentActivity, roots, true)
        table.layoutParams = LinearLayout.LayoutParams(width, -2)
        layout.addView(table)
        // Positions chain by id: reset (b3) at the right, fit (b2) left of b3, point left of b2.
        val buttonLine = RelativeLayout(context)
        val resetButton = CircleButtonView(context)
        resetButton.id = R.id.b3
        resetButton.setListener(table)
        configureActionButton(resetButton)
        val resetParams = RelativeLayout.LayoutParams(-2, -2)
        resetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        buttonLine.addView(resetButton, resetParams)
        val fitButton = FitButton(context)
        fitButton.id = R.id.b2
        fitButton.setListener(table)
        configureActionButton(fitButton)
        val fitParams = RelativeLayout.LayoutParams(-2, -2)
        fitParams.addRule(RelativeLayout.LEFT_OF, R.id.b3)
        buttonLine.addView(fitButton, fitParams)
        val pointButton = PointButton(context)
        pointButton.setListener(table)
        configureActionButton(pointButton)
        val pointParams = RelativeLayout.LayoutParams(-2, -2)
        pointParams.addRule(RelativeLayout.LEFT_OF, R.id.b2)
        buttonLine.addView(pointButton, pointParams)
        val params = LinearLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.RIGHT
        params.topMargin = host.dpToPx(5.0f).toInt()
        layout.addView(buttonLine, params)
        return layout
    }

    /**
     * Adds a themed medium text line naming the angle unit, with one name for AngleUnit.HiPER and
     * another for any other unit, and the given top and bottom padding.
     */
    fun addTextLine(context: Context, layout: LinearLayout, unit: AngleUnit, top: Int, bottom: Int) {
        val theme = AppHost.instance.getTheme(RenderContext.DEFAULT)
        val textView = TextView(context)
        val unitName = StringFormatter.getMessage(
            if (unit == AngleUnit.HiPER) RecognizeImageResult.decode("") else TextDecoder.decode("")
        )
        textView.text = StringFormatter.getMessage(RecognizeImageResult.decode(""), unitName)
        textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        textView.setPadding(0, top, 0, bottom)
        val color = theme!!.getIntegerValue("")!!
        textView.setTextColor(color)
        layout.addView(textView)
    }

    /**
     * Same as the unit overload but inserts the given text into the message; buildRowLayout uses
     * it for labels.
     */
    fun addTextLine(context: Context, layout: LinearLayout, text: String, top: Int, bottom: Int) {
        val theme = AppHost.instance.getTheme(RenderContext.DEFAULT)
        val textView = TextView(context)
        textView.text = StringFormatter.getMessage(TextDecoder.decode(""), text)
        textView.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium)
        textView.setPadding(0, top, 0, bottom)
        val color = theme!!.getIntegerValue("")!!
        textView.setTextColor(color)
        layout.addView(textView)
    }

    /**
     * Builds a constant derivative block: a non-main header with the derivative's actions, then an
     * indented group holding a ','-filled header and three fields.
     */
    fun addConstantView(derivative: DerivativeExpression, section: SectionLayout) {
        appendLabeledRow(section, "" + derivative.actionType.name, true, derivative, false)
        val group = wrapIndentedSection(null)
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val title = StringFormatter.getMessage(TextDecoder.decode(""))
        val textSize = host.getThemeTextSize(android.R.attr.textAppearanceMedium).toFloat()
        val format = FormatSpec(RenderContext.DEFAULT, title, "", "", "", textSize, "", null, 0)
        format.setFillChar(',')
        val header = HeaderView(activity, RenderContext.DEFAULT)
        header.formatSpec = format
        header.layoutParams = LinearLayout.LayoutParams(-2, -2)
        val padding = host.dpToPx(10.0f).toInt()
        header.setPadding(0, padding, 0, padding)
        group.addView(header)
        // The result is not used; the call only runs before the three derivative values are read.
        derivative.getResult()
        // The three fields have no item, so they get no tokens; the group is registered instead.
        val firstField = createValueField(null)
        firstField.setData(derivative.getDerivativeP(), false)
        group.addView(firstField)
        val secondField = createValueField(null)
        secondField.setData(derivative.getDerivativeD(), false)
        group.addView(secondField)
        val thirdField = createValueField(null)
        thirdField.setData(derivative.getDerivativeY(), false)
        group.addView(thirdField)
        derivative.putToken(null, ViewShareHelper(group))
        section.addView(group)
    }

    /** Refreshes the values shown by the detail view of a choice item. */
    fun updateDetailView(item: BaseItem, detailView: DetailResultView) {
        // Refreshes only HiPER items, whose fields buildChoicesView gave ids 0, 1, 2 …
        synchronized(SessionController.lock) {
            if (item.createKind() == ItemKind.HiPER) {
                val results = item.getResultItems()!!
                var index = 0
                var field: TextIconView?
                do {
                    field = detailView.findViewById<TextIconView>(index)
                    if (field != null) {
                        field.setData(results[index], false)
                    }
                    index++
                } while (field != null)
            }
        }
    }

    /** Default separator. */
    fun addSpacer(section: SectionLayout) {
        // Adds a zero-height bar with 3dp padding above and below, acting as a small gap between
        // rows.
        val host = AppHost.instance
        val activity = host.currentActivity!!
        val topPadding = host.dpToPx(3.0f).toInt()
        val bottomPadding = host.dpToPx(3.0f).toInt()
        val bar = ColorBarView(activity)
        bar.setColorSource(RenderContext.DEFAULT)
        bar.setColorKey("")
        bar.setBarHeight(0.0f)
        bar.setPadding(0, topPadding, 0, bottomPadding)
        section.addView(bar)
    }

    fun addRowNote(section: SectionLayout, angular: AngularNumber) {
        // Adds a row evaluating the angular number's angle value.
        addResultRow(section, "", RecognizeImageResult.decode(""), angular.getAngleValue())
    }

    /** Instruction row. */
    fun addTitleRow(section: SectionLayout, text: String, item: BaseItem) {
        // Main header with bar and the item's actions (menu enabled).
        appendLabeledRow(section, text, true, item, true, true)
    }

    /** Label and evaluated value row. */
    fun addResultRow(section: SectionLayout, prefix: String, title: String, node: Node?) {
        // Adds a non-main header, then an indented horizontal row of an italic prefix label
        // followed by the evaluated value. node must not be null.
        val host = AppHost.instance
        val theme = host.getTheme(RenderContext.DEFAULT)
        val activity = host.currentActivity
        appendLabeledRow(section, "" + title, false, null, false)
        // value
        val field = createValueField(null)
        val parser = SessionController.instance!!
        // Values are evaluated with the session's coordinator settings but the default sort.
        val coordinator = ExecutionCoordinator(parser)
        coordinator.sort = Sort.DEFAULT
        field.setData(coordinator.evaluate(node!!), false)
        val fieldParams = LinearLayout.LayoutParams(-2, -2)
        fieldParams.gravity = Gravity.CENTER_VERTICAL
        field.layoutParams = fieldParams
        // header
        val header = TextView(activity)
        header.text = prefix + ""
        val color = theme!!.getIntegerValue("")!!
        header.setTextColor(color)
        header.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
        val headerParams = LinearLayout.LayoutParams(-2, -2)
        headerParams.gravity = Gravity.CENTER_VERTICAL
        header.layoutParams = headerParams
        // row
        val row = wrapIndentedSection(field)
        row.orientation = LinearLayout.HORIZONTAL
        row.addView(header, 0)
        section.addView(row)
    }

    fun configureMenuButton(button: MenuPopup, item: BaseItem, tag: String?, forHeader: Boolean) {
        // Binds the menu to the item and tag, picks style keys by forHeader, and aligns it right
        // and centred vertically in the frame.
        button.menuModel = item
        button.groupName = tag
        button.setOccurrenceSource(if (forHeader) "" else "", if (forHeader) "" else "")
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        button.layoutParams = params
    }

    fun configureNavButton(button: DirectionArrowView, item: BaseItem, tag: String?, forHeader: Boolean) {
        // Binds the arrow to the item and tag with the same style and placement rules as
        // configureMenuButton.
        button.setModel(item)
        button.setLabel(tag)
        button.setOccurrenceSource(if (forHeader) "" else "", if (forHeader) "" else "")
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        button.layoutParams = params
    }

    /** Adds numbered value rows, at most 20. */
    fun addSubItems(roots: ExpressionRoots, layout: LinearLayout) {
        // Adds one numbered value row per result's move node, labelled from 0. The count is
        // checked after increment, so at most 20 rows: 25 results give rows labelled 0 to 19.
        val items = roots.getResults()!!
        var index = 0
        for (item in items) {
            val row = buildValueRow("" + index, item.move!!)
            index++
            layout.addView(row)
            if (index == 20) {
                break
            }
        }
    }

    fun configureActionButton(button: ActionButton) {
        // Applies the shared button style and 1.3 scale used by graph and table buttons.
        button.setOccurrenceSource("", null)
        button.setSelector("")
        button.setScale(1.3f)
    }

    fun setUnitText(field: TextIconView, unit: AngleUnit) {
        // Shows the unit as the field's subtitle via StringFormatter.
        field.setSubtitle(StringFormatter.getMessage("" + unit + ""), false)
    }

    fun isTabletLayout(): Boolean {
        // True only for TABLET or LARGE devices in portrait; tablet-layout views fill the width
        // and drop their 30dp indent.
        return (StateHolder.mode == DeviceKind.TABLET || StateHolder.mode == DeviceKind.LARGE) &&
            AppHost.instance.isPortrait()
    }

    /** Is a simple formula element. */
    fun isSimpleFormula(item: BaseItem): Boolean {
        // True for kind L, or for a HiPER item with page type Filter.c and exactly one result, the
        // same test as isSimpleElement.
        val kind = item.createKind()
        if (kind == ItemKind.L) {
            return true
        }
        return kind == ItemKind.HiPER &&
            (item as PagedNodeBuilder).pageType == Filter.c &&
            CellRules.instance.count(item.getResultItems()) == 1
    }

    fun buildStepView(item: BaseItem): View {
        // Builds a main header, then a gauge (indented 30dp outside tablet layout) followed by
        // angle and radians value rows; the content block is the token.
        val host = AppHost.instance
        val activity = host.currentActivity
        val tablet = isTabletLayout()
        val width = if (tablet) -1 else -2
        val angular = item as AngularNumber
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        addTitleRow(section, TextDecoder.decode(""), item)
        val content = SectionLayout(activity)
        content.setPadding(0, host.dpToPx(10.0f).toInt(), 0, 0)
        content.orientation = LinearLayout.VERTICAL
        content.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // value
        val gauge = GaugeView(host.currentActivity!!)
        gauge.setModel(angular)
        gauge.setPadding(if (tablet) 0 else host.dpToPx(30.0f).toInt(), 0, 0, 0)
        gauge.layoutParams = LinearLayout.LayoutParams(width, -2)
        content.addView(gauge)
        addRowNote(content, angular)
        addCaption(content, angular)
        item.putToken(null, ViewShareHelper(content))
        section.addView(content)
        return section
    }

    fun buildNoteView(note: BaseItem): View {
        // Builds a main header and a field showing the note text as subtitle; the item must be a
        // NamedValueCarrier.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        addTitleRow(section, RecognizeImageResult.decode(""), note)
        // note text
        val field = createValueField(note)
        field.setSubtitle((note as NamedValueCarrier).getNote(), false)
        section.addView(field)
        return section
    }

    fun buildMixedView(item: BaseItem): View {
        // The item must be a DerivativeExpression. ActionType.HiPER shows the constant block;
        // otherwise a result list gives one indented row per copied node, tagged by index, and no
        // list gives a single copied result.
        val host = AppHost.instance
        val activity = host.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val derivative = item as DerivativeExpression
        // const output
        if (derivative.actionType == ActionType.HiPER) {
            addConstantView(derivative, section)
            return section
        }
        if (derivative.getResultItems() != null) {
            // sequence output
            appendLabeledRow(section, "" + derivative.actionType.name, true, null, false)
            val results = derivative.getResultItems()!!
            var index = 0
            for (node in results) {
                val tag = index.toString()
                val field = createValueField(item, tag)
                field.setData(node.copy(false), false)
                val view = attachActions(wrapIndentedSection(field), item, false, tag)
                index++
                section.addView(view)
            }
        } else {
            // single result
            appendLabeledRow(section, "" + derivative.actionType.name, true, derivative, false)
            val node = derivative.getResult()
            val field = createValueField(item)
            field.setData(node!!.copy(false), false)
            val wrapper = wrapIndentedSection(field)
            item.putToken(null, ViewShareHelper(wrapper))
            section.addView(wrapper)
            // For ActionType.l with a constant D derivative, an extra indented note follows the
            // value.
            if (derivative.actionType == ActionType.l && derivative.isDerivativeDConstant) {
                val theme = host.getTheme(RenderContext.DEFAULT)
                val textView = TextView(activity)
                textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
                val color = theme!!.getIntegerValue("")!!
                textView.setTextColor(color)
                textView.setTypeface(null, Typeface.NORMAL)
                textView.text = StringFormatter.getMessage(TextDecoder.decode(""))
                section.addView(wrapIndentedSection(textView))
            }
        }
        return section
    }

    /** Input view. */
    fun buildInputRowAlt(item: BaseItem): View {
        // Shows the result field with null style, directly in the section, with actions under the
        // null tag.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        // value
        val field = createValueField(item)
        field.setStyle(null)
        field.setData(item.getResult(), false)
        section.addView(attachActions(field, item, false, null))
        return section
    }

    fun buildMatrixView(item: BaseItem): View {
        // Builds a main header, then a GraphView3 of the results with tablet-dependent width and
        // 30dp indent outside tablet layout; getResultItems() must not be null.
        val host = AppHost.instance
        val activity = host.currentActivity
        val tablet = isTabletLayout()
        val width: Int
        if (tablet) {
            width = -1
        } else {
            width = -2
        }
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        addTitleRow(section, RecognizeImageResult.decode(""), item)
        // content
        val content = SectionLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(if (tablet) 0 else host.dpToPx(30.0f).toInt(), host.dpToPx(10.0f).toInt(), 0, 0)
        content.layoutParams = LinearLayout.LayoutParams(width, -2)
        val graph = GraphView3(host.currentActivity!!)
        val results = item.getResultItems()!!
        graph.setData(results)
        graph.layoutParams = LinearLayout.LayoutParams(width, -2)
        content.addView(graph)
        item.putToken(null, ViewShareHelper(content))
        section.addView(content)
        return section
    }

    fun buildFormatView(item: BaseItem): View {
        // The item must be a FormatResult. Non-numeric results show the result field; numeric ones
        // show the base node as a plain decimal.
        val activity = AppHost.instance.currentActivity
        val section = SectionLayout(activity)
        section.orientation = LinearLayout.VERTICAL
        section.layoutParams = LinearLayout.LayoutParams(-1, -2)
        addTitleRow(section, TextDecoder.decode(""), item)
        if (!(item as FormatResult).isNumeric()) {
            // value
            val node = item.getResult()
            val field = createValueField(item)
            field.setData(node, false)
            field.setBehavior(ElementAlign.CENTER)
            section.addView(field)
            return section
        }
        val textView = TextView(activity)
        textView.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Medium)
        val builder = StringBuilder()
        val rules = CellRules.instance
        val node = item.baseNode
        // Trailing zeros are stripped and plain notation kept, so 2.500 gives "2.5" and 1500.00
        // gives "1500"; digits are then grouped by the current formatter.
        builder.append(rules.toDecimal(node)!!.stripTrailingZeros().toPlainString())
        NumberFormatter.getCurrent().groupDigits(builder, null)
        textView.text = StringFormatter.getMessage(TextDecoder.decode(""), builder.toString())
        section.addView(textView)
        item.putToken(null, ViewShareHelper(textView))
        return section
    }

    companion object {
        /**
         * Holds the shared factory; null until getInstance or setInstance sets it.
         */
        private var shared: ElementViewFactory? = null

        /** The one factory, made on first use. */
        @JvmStatic
        fun getInstance(): ElementViewFactory? {
            // Creates the factory on the first call and returns the same one afterwards; the check
            // is not synchronized.
            if (shared == null) {
                shared = ElementViewFactory()
            }
            return shared
        }

        @JvmStatic
        fun setInstance(factory: ElementViewFactory?) {
            // Replaces the shared factory; passing null makes the next getInstance create a new
            // one.
            shared = factory
        }

        /** Tells whether the item is shown as a single plain value. */
        fun isSimpleElement(item: BaseItem): Boolean {
            // Decides whether appendLabeledRow adds arrow buttons: true for kind L, or for a HiPER
            // item with page type Filter.c and exactly one result.
            val kind = item.createKind()
            if (kind == ItemKind.L) {
                return true
            }
            return kind == ItemKind.HiPER &&
                (item as PagedNodeBuilder).pageType == Filter.c &&
                CellRules.instance.count(item.getResultItems()) == 1
        }
    }
}
