/*
 * Builds the whole fragment view in code: a vertical root holds a weighted section area and, in
 * some cases, a bottom bar with a continue button. Two flags read at the start decide the layout:
 * whether the screen category is LARGE, and whether a non-phone device is in landscape. Together
 * they choose where the logo sits, which labels and buttons appear, and how the buttons are sized.
 * Every label uses one theme text color and centered text. The rate and support buttons go through
 * handleAction to AppHost's openUrl, while the continue button calls Navigator.
 */
package android.core

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cz.syredex.pro.R

class ColumnLayoutFragment : DetailFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view returned by the superclass is ignored; the root built below is what this method
        // returns.
        super.onCreateView(inflater, container, savedInstanceState)

        val c = requireContext()

        // True only when AppState reports the LARGE screen class; it controls the title size, the
        // extra labels, the button sizing and whether the bottom bar appears.
        val isWideLayout = AppState.getCategory() == ScreenClass.LARGE
        val smallSp = AppHost.getThemeTextSize(android.R.attr.textAppearanceSmall)
        // Read once and shared by every label; the first use asserts it is non-null, so a missing
        // theme value throws there.
        val textColor = AppHost.getTheme(RenderContext.DEFAULT)!!.getIntegerValue("")
        val pad = AppHost.dpToPx(15f).toInt()

        // Landscape-wide means any device kind other than PHONE that is not in portrait; only this
        // case puts the logo beside the text instead of above it.
        val isLandscapeWide = DeviceClassifier.getKind() != DeviceKind.PHONE && !AppHost.isPortrait()

        val background = LinearLayout(c)
        DialogUtils.applyBackgroundColor(background)
        background.setOrientation(LinearLayout.VERTICAL)

        val sectionLayout = SectionLayout2(c)
        // Zero height with weight 1 lets the section area take all vertical space left over after
        // the optional bottom bar is added later.
        background.addView(sectionLayout, LinearLayout.LayoutParams(-1, 0, 1.0f))

        val contentLayout = LinearLayout(c)
        contentLayout.setOrientation(LinearLayout.VERTICAL)
        contentLayout.setPadding(pad, pad, pad, pad)
        // Match-parent width, wrap-content height; this variable is reassigned further down, so
        // later views use whichever params were assigned last.
        var contentParams = LinearLayout.LayoutParams(-1, -2)

        var leftColumn: LinearLayout? = null
        val textColumn: LinearLayout
        // In landscape-wide mode the text goes into a vertical column to the right of the logo
        // inside a horizontal row; otherwise the logo and text stack directly in contentLayout.
        if (isLandscapeWide) {
            val wideLayout = LinearLayout(c)
            wideLayout.setOrientation(LinearLayout.HORIZONTAL)
            val logoImage = ImageView(c)
            val iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon)
            val logoH = AppHost.dpToPx(120f).toInt()
            // Keeps the bitmap's aspect ratio at a fixed 120dp height, using integer division: a
            // 200x100 bitmap with logoH 360 gives logoW 200*360/100 = 720.
            val logoW = iconBitmap.getWidth() * logoH / iconBitmap.getHeight()
            logoImage.setImageBitmap(iconBitmap)
            val logoParams = LinearLayout.LayoutParams(logoW, logoH)
            // Gravity 16 centers the logo vertically in the horizontal row; the left and bottom
            // margins are both 2*pad and the right margin is pad.
            logoParams.gravity = 16
            logoParams.leftMargin = pad * 2
            logoParams.rightMargin = pad
            logoParams.bottomMargin = logoParams.leftMargin
            wideLayout.addView(logoImage, logoParams)
            leftColumn = wideLayout
            val wideTextColumn = LinearLayout(c)
            wideTextColumn.setOrientation(LinearLayout.VERTICAL)
            // wideLayout is not yet attached here; it is added to contentLayout only after all
            // text rows are built.
            wideLayout.addView(wideTextColumn, contentParams)
            textColumn = wideTextColumn
        } else {
            val logoImage2 = ImageView(c)
            val icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon)
            val logoH2 = AppHost.dpToPx(120f).toInt()
            val logoW2 = icon.getWidth() * logoH2 / icon.getHeight()
            logoImage2.setImageBitmap(icon)
            val logoParams2 = LinearLayout.LayoutParams(logoW2, logoH2)
            // Gravity 1 centers the logo horizontally; the top and bottom margins are both 3*pad.
            logoParams2.gravity = 1
            logoParams2.topMargin = pad * 3
            logoParams2.bottomMargin = logoParams2.topMargin
            contentLayout.addView(logoImage2, logoParams2)
            // In this branch textColumn and contentLayout are the same view, so every row added
            // below lands in one vertical column.
            textColumn = contentLayout
        }

        // LARGE screens always get the first title; otherwise a locked app whose format is not
        // STANDARD gets the SeriesEvaluator title, and every other case falls back to the
        // ItemStrings title.
        val titleText = if (isWideLayout) ItemStrings.getString("")
            else if (AppState.isLocked() && AppState.getFormat() != Mode2.STANDARD) SeriesEvaluator.getString("")
            else ItemStrings.getString("")

        val titleLabel = TextView(c)
        titleLabel.setText(StringFormatter.getMessage(titleText))
        // Unit 1 is dip, so the title is 30dp on LARGE screens and 25dp elsewhere; style 1 on the
        // next line makes it bold.
        titleLabel.setTextSize(1, if (isWideLayout) 30f else 25f)
        titleLabel.setTypeface(titleLabel.getTypeface(), 1)
        // After this assertion the compiler treats textColor as non-null, which is why the later
        // setTextColor calls need no assertion.
        titleLabel.setTextColor(textColor!!)
        titleLabel.setGravity(1)
        titleLabel.setPadding(0, 0, 0, pad)
        textColumn.addView(titleLabel, contentParams)

        val versionLabel = TextView(c)
        versionLabel.setText(StringFormatter.getMessage(SeriesEvaluator.getString(""), AppState.getLabel()))
        versionLabel.setTextSize(1, 16f)
        versionLabel.setTextColor(textColor)
        versionLabel.setGravity(1)
        versionLabel.setPadding(0, 0, 0, pad)
        textColumn.addView(versionLabel, contentParams)

        // These four extra rows appear only on LARGE screens, between the version label and the
        // rows built from offsets.
        if (isWideLayout) {
            val thankYouLabel = TextView(c)
            thankYouLabel.setText(StringFormatter.getMessage(ItemStrings.getString("")))
            thankYouLabel.setTextSize(1, 16f)
            thankYouLabel.setTextColor(textColor)
            thankYouLabel.setGravity(1)
            thankYouLabel.setPadding(0, 0, 0, 0)
            textColumn.addView(thankYouLabel, contentParams)
            val purchaseLabel = TextView(c)
            purchaseLabel.setText(SeriesEvaluator.getString(""))
            purchaseLabel.setTextSize(1, 16f)
            purchaseLabel.setTextColor(textColor)
            purchaseLabel.setGravity(1)
            purchaseLabel.setTypeface(purchaseLabel.getTypeface(), 1)
            purchaseLabel.setPadding(0, 0, 0, pad)
            textColumn.addView(purchaseLabel, contentParams)
            val upgradeHeader = TextView(c)
            upgradeHeader.setText(StringFormatter.getMessage(ItemStrings.getString(""), *emptyArray<Any>()))
            upgradeHeader.setTextSize(1, 21f)
            upgradeHeader.setTextColor(textColor)
            upgradeHeader.setGravity(1)
            // The bold style is taken from purchaseLabel's typeface, which was made bold just
            // above; the no-ads label below does the same.
            upgradeHeader.setTypeface(purchaseLabel.getTypeface(), 1)
            upgradeHeader.setPadding(0, 0, 0, 0)
            textColumn.addView(upgradeHeader, contentParams)
            val noAdsLabel = TextView(c)
            noAdsLabel.setText(StringFormatter.getMessage(SeriesEvaluator.getString("")))
            noAdsLabel.setTextSize(1, 21f)
            noAdsLabel.setTextColor(textColor)
            noAdsLabel.setGravity(1)
            noAdsLabel.setTypeface(purchaseLabel.getTypeface(), 1)
            noAdsLabel.setPadding(0, 0, 0, pad)
            textColumn.addView(noAdsLabel, contentParams)
        }

        // Label texts are built from cumulative character offsets
        val featureLabel = TextView(c)
        val featureKey = intArrayOf()
        val featureKeyStr = StringBuilder()
        run {
            var lastPos = 72
            for (pos in 0 until 23) {
                lastPos += featureKey[pos]
                featureKeyStr.append(lastPos.toChar())
            }
        }
        featureLabel.setText(featureKeyStr.toString())
        featureLabel.setTextSize(1, 16f)
        featureLabel.setTextColor(textColor)
        featureLabel.setGravity(1)
        featureLabel.setPadding(0, 0, 0, 0)
        textColumn.addView(featureLabel, contentParams)
        val highlightLabel = TextView(c)
        val highlightKey = intArrayOf()
        val highlightKeyStr = StringBuilder()
        run {
            var lastPos = 72
            for (pos in 0 until 15) {
                lastPos += highlightKey[pos]
                highlightKeyStr.append(lastPos.toChar())
            }
        }
        highlightLabel.setText(highlightKeyStr.toString())
        highlightLabel.setTextSize(1, 16f)
        highlightLabel.setTextColor(textColor)
        highlightLabel.setGravity(1)
        highlightLabel.setTypeface(highlightLabel.getTypeface(), 1)
        textColumn.addView(highlightLabel, contentParams)

        // These two extra rows appear only when the format is STANDARD; lastPos is reset to 72
        // before the second string is built.
        if (AppState.getFormat() == Mode2.STANDARD) {
            val proHeader = TextView(c)
            val proHeaderKey = intArrayOf()
            val proHeaderKeyStr = StringBuilder()
            var lastPos = 72
            for (pos in 0 until 22) {
                lastPos += proHeaderKey[pos]
                proHeaderKeyStr.append(lastPos.toChar())
            }
            proHeader.setText(proHeaderKeyStr.toString())
            proHeader.setTextSize(1, 16f)
            proHeader.setTextColor(textColor)
            proHeader.setGravity(1)
            proHeader.setPadding(0, 0, 0, 0)
            textColumn.addView(proHeader, contentParams)
            val proSubHeader = TextView(c)
            val proSubHeaderKey = intArrayOf()
            val proSubHeaderKeyStr = StringBuilder()
            lastPos = 72
            for (pos in 0 until 14) {
                lastPos += proSubHeaderKey[pos]
                proSubHeaderKeyStr.append(lastPos.toChar())
            }
            proSubHeader.setText(proSubHeaderKeyStr.toString())
            proSubHeader.setTextSize(1, 16f)
            proSubHeader.setTextColor(textColor)
            proSubHeader.setGravity(1)
            proSubHeader.setTypeface(proSubHeader.getTypeface(), 1)
            textColumn.addView(proSubHeader, contentParams)
        }

        val rateLabel = TextView(c)
        val rateKey = intArrayOf()
        val rateKeyStr = StringBuilder()
        run {
            var lastPos = 72
            for (pos in 0 until 10) {
                lastPos += rateKey[pos]
                rateKeyStr.append(lastPos.toChar())
            }
        }
        rateLabel.setText(rateKeyStr.toString())
        rateLabel.setTextSize(1, 16f)
        rateLabel.setTextColor(textColor)
        rateLabel.setGravity(1)
        rateLabel.setPadding(0, 0, 0, pad)
        rateLabel.setTypeface(rateLabel.getTypeface(), 1)
        textColumn.addView(rateLabel, contentParams)

        val buttonRow = LinearLayout(c)
        buttonRow.setPadding(pad, pad, pad, pad * 2)
        buttonRow.setOrientation(LinearLayout.HORIZONTAL)
        val buttonParams: LinearLayout.LayoutParams
        val rowParams: LinearLayout.LayoutParams

        // On LARGE screens the buttons wrap their content and the row is centered. Elsewhere each
        // button gets zero width with weight 1, so the row is split evenly across its full width.
        if (isWideLayout) {
            buttonParams = LinearLayout.LayoutParams(-2, -2)
            rowParams = LinearLayout.LayoutParams(-2, -2)
            rowParams.gravity = 1
        } else {
            buttonParams = LinearLayout.LayoutParams(0, -1, 1.0f)
            rowParams = LinearLayout.LayoutParams(-1, -2)
        }

        val rateButton = Button(c)
        rateButton.setText(StringFormatter.getMessage(ItemStrings.getString("")))
        rateButton.setOnClickListener { handleAction("") }
        if (isWideLayout) {
            // Only on LARGE screens, where the button wraps its text, does it get 3*pad horizontal
            // padding to widen it.
            rateButton.setPadding(pad * 3, 0, pad * 3, 0)
        }
        buttonRow.addView(rateButton, buttonParams)

        // The support button appears only when the screen is not LARGE, so LARGE screens show the
        // rate button alone.
        if (!isWideLayout) {
            val supportButton = Button(c)
            supportButton.setText(StringFormatter.getMessage(SeriesEvaluator.getString("")))
            supportButton.setOnClickListener { handleAction("") }
            buttonRow.addView(supportButton, buttonParams)
        }

        textColumn.addView(buttonRow, rowParams)

        if (!isWideLayout) {
            val languageLabel = TextView(c)
            languageLabel.setText(StringFormatter.getMessage(ItemStrings.getString("")))
            languageLabel.setTextSize(1, 16f)
            languageLabel.setTextColor(textColor)
            languageLabel.setGravity(1)
            languageLabel.setPadding(0, 0, 0, pad)
            textColumn.addView(languageLabel, contentParams)
        }

        // Adds the logo-and-text row to contentLayout after its text column is filled; the rows
        // added below then sit under it. leftColumn is set only in the landscape-wide branch.
        if (isLandscapeWide && leftColumn != null) {
            contentLayout.addView(leftColumn)
        }

        val splitLayout = contentLayout
        // DialogUtils.addHeaderText is called with null text after the main block, after the
        // sponsor view and after the engineer label.
        DialogUtils.addHeaderText(splitLayout, null as CharSequence?)

        val premiumLabel = AppState.getDisplayName()
        // The sponsor view is shown only when AppState supplies a display name; it is drawn by a
        // TextLayoutRenderer at the theme's small text size.
        if (premiumLabel != null) {
            val sponsorView = SponsorView(c, premiumLabel, RenderContext.DEFAULT)
            val sponsorText = "" + premiumLabel + ""
            sponsorView.setRenderer(TextLayoutRenderer(RenderContext.DEFAULT, sponsorText, smallSp.toFloat(), "", null, 0))
            // Replaces the shared params with wrap-content and horizontal centering; the engineer
            // label below reuses them, so its layout depends on whether this branch ran.
            contentParams = LinearLayout.LayoutParams(-2, -2)
            contentParams.gravity = 1
            sponsorView.setPadding(0, 0, 0, pad / 2)
            splitLayout.addView(sponsorView, contentParams)
            DialogUtils.addHeaderText(splitLayout, null as CharSequence?)
        }

        val engineerLabel = TextView(c)
        engineerLabel.setText(StringFormatter.getMessage(SeriesEvaluator.getString("")))
        engineerLabel.setTextSize(1, 16f)
        engineerLabel.setTextColor(textColor)
        engineerLabel.setGravity(1)
        engineerLabel.setPadding(0, 0, 0, pad / 2)
        splitLayout.addView(engineerLabel, contentParams)
        DialogUtils.addHeaderText(splitLayout, null as CharSequence?)

        // getDescription is read again inside this block and asserted non-null, so the block
        // expects both calls to give the same non-null value.
        if (AppState.getDescription() != null) {
            val deviceView = HeaderView.createJob(c, ItemStrings.getString(""), AppState.getDescription()!!, smallSp, SeriesEvaluator.getString(""))
            contentParams = LinearLayout.LayoutParams(-2, -2)
            contentParams.gravity = 1
            deviceView.setPadding(0, 0, 0, pad / 2)
            splitLayout.addView(deviceView, contentParams)
        }

        // The model description row appears only when the format is STANDARD; it reuses
        // contentParams as last assigned above.
        if (AppState.getFormat() == Mode2.STANDARD) {
            val modelDescription = ModelInfo.getDescriptionText()
            val modelView = HeaderView.createJob(c, ItemStrings.getString(""), modelDescription, smallSp, SeriesEvaluator.getString(""))
            modelView.setPadding(0, 0, 0, pad / 2)
            splitLayout.addView(modelView, contentParams)
        }

        // All content, including the logo row in landscape-wide mode, ends up inside the weighted
        // section area.
        sectionLayout.addView(splitLayout)

        // The continue bar appears only on screens that are not LARGE while the app is not locked.
        // It is added to the root below the section area, so it stays outside that area.
        if (!isWideLayout && !AppState.isLocked()) {
            val bottomLayout = LinearLayout(c)
            bottomLayout.setPadding(pad, pad, pad, pad)
            val continueButton = Button(c)
            continueButton.setText(StringFormatter.getMessage(ItemStrings.getString("")))
            // Calls the shared Navigator's navigate with false.
            continueButton.setOnClickListener { Navigator.getInstance().navigate(false) }
            bottomLayout.addView(continueButton, LinearLayout.LayoutParams(-1, -2))
            background.addView(bottomLayout, LinearLayout.LayoutParams(-1, -2))
        }

        return background
    }

    /** Opens the page of a button of the About page (rate, support). */
    private fun handleAction(link: String) {
        // Passes the link unchanged to the shared AppHost instance.
        AppHost.instance.openUrl(link)
    }

    companion object
}
