/*
 * Assembles a plain-text diagnostic report from the app's singletons, the Android framework and
 * the current activity. getDeviceInfo builds the full report in this order: header lines, a
 * reflective check on the activity, the ReportSharer summary, getCalculationInfo, display and view
 * geometry, and finally appendHapticInfo. shareReport sends only the getCalculationInfo part.
 * Every line goes through appendLine, which ends it with the separator written by appendNewline,
 * so both report methods share one line ending. Both need a current activity from UiHelper,
 * because getTotalMemory reads it with !!.
 */
package android.core

import android.app.Activity
import android.app.ActivityManager
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import java.lang.reflect.Method

object DeviceReportBuilder {

    @JvmField
    var startTime = 0L
    /**
     * Set by updateResumeTime. It keeps 0 until that call runs.
     */
    @JvmField
    var resumeTime = 0L
    /**
     * Set by updateStopTime. It keeps 0 until that call runs.
     */
    @JvmField
    var stopTime = 0L

    fun updateStartTime() {
        startTime = System.currentTimeMillis()
    }

    fun updateStopTime() {
        stopTime = System.currentTimeMillis()
    }

    fun updateResumeTime() {
        resumeTime = System.currentTimeMillis()
    }

    /**
     * Returns the full report text. The view model, the calculator view, the keypad and the input
     * panel are all read with !!, so this throws a NullPointerException unless the calculator
     * screen and its views are set up.
     */
    fun getDeviceInfo(): String {
        val str = StringBuilder()
        val hiperMode = AppSettings.instance
        val inst= UiHelper.instance
        val ratio = inst.getCalculatorViewModel()

        // section texts are built from character deltas starting at 72
        val firstCodes = intArrayOf()
        var firstTitle = ""
        // Each character is the running sum of the start value and the deltas read so far: deltas
        // 1 and 2 give codes 73 and 75.
        var firstCode = 72
        for (k in 0 until 43) {
            firstCode += firstCodes[k]
            firstTitle += firstCode.toChar()
        }
        appendLine(str, firstTitle)
        appendNewline(str)
        val secondCodes = intArrayOf()
        var secondTitle = ""
        var secondCode = 72
        for (k in 0 until 51) {
            secondCode += secondCodes[k]
            secondTitle += secondCode.toChar()
        }
        appendLine(str, secondTitle)
        // The third header line is added only when ConstantDescriptor reports the IOS screen
        // format.
        if (ConstantDescriptor.getFormat() == ScreenMode.IOS) {
            val thirdCodes = intArrayOf()
            var thirdTitle = ""
            var thirdCode = 72
            for (k in 0 until 49) {
                thirdCode += thirdCodes[k]
                thirdTitle += thirdCode.toChar()
            }
            appendLine(str, thirdTitle)
        }
        appendNewline(str)

        // The method is looked up by its decoded name and invoked on the current activity. The
        // fourth header line is written only when the result differs from both compared values.
        // Any exception from the lookup or the call is swallowed, so the report continues without
        // that line.
        try {
            val method: Method = Activity::class.java.getMethod(FormatSettings2.decodeXor(""))
            if (method.invoke(inst.getCurrentActivity()) != DecimalRange2.decodeString("") &&
                Activity::class.java.getMethod(FormatSettings2.decodeXor("")).invoke(inst.getCurrentActivity()) != "cz.syredex.pro"
            ) {
                val fourthCodes = intArrayOf()
                var fourthTitle = ""
                var fourthCode = 72
                for (k in 0 until 56) {
                    fourthCode += fourthCodes[k]
                    fourthTitle += fourthCode.toChar()
                }
                appendLine(str, fourthTitle)
                appendNewline(str)
            }
        } catch (ex: Exception) {
        }

        val activity = inst.getCurrentActivity()!!
        appendLine(str, ReportSharer.getSummary())

        appendNewline(str)
        appendLine(str, getCalculationInfo())

        appendNewline(str)
        appendLine(str, DecimalRange2.decodeString(""))

        appendNewline(str)
        appendLine(str, FormatSettings2.decodeXor(""))
        appendNewline(str)

        // getIdentifier returns 0 when no resource matches the name, type and package. In that
        // case the value falls back to 0f, and the status bar line prints 0.0.
        val i = activity.resources.getIdentifier(
            DecimalRange2.decodeString("") ,
            FormatSettings2.decodeXor(""),
            DecimalRange2.decodeString("")
        )

        val result = if (i > 0) {
            activity.resources.getDimensionPixelSize(i).toFloat()
        } else 0f

        // getTotalMemory reports bytes, taken from ActivityManager.MemoryInfo.totalMem.
        appendLine(str, "Device memory size: " + getTotalMemory())
        // The diagonal is rounded to two decimals. For example, 5.4567 becomes rint(545.67) = 546,
        // which divided by 100 gives 5.46.
        appendLine(str, "Device diagonal size: " + (Math.rint(inst.screenDiagonal * 100.0).toFloat() / 100) + "''")

        // Inside with(metrics), bare names such as widthPixels refer to DisplayMetrics fields. The
        // Point only carries them into the two display lines.
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        with (metrics) {
            val displayInfo = android.graphics.Point(widthPixels, heightPixels)
            appendLine(
                str,
                "Device display width: " + displayInfo.x
            )
            appendLine(
                str,
                "Device display height: " + displayInfo.y
            )
            val sizeStatusBar = result
            appendLine(str, "Status bar height: $sizeStatusBar")

            appendNewline(str)
            appendLine(str, "Layout: " + hiperMode.baseMode!!.name)
            val displayMode = if (inst.isPortrait()) FormatSettings2.decodeXor("") else DecimalRange2.decodeString("")
            appendLine(str, "Orientation: $displayMode")
            appendLine(str, "Multiline: " + hiperMode.isEditable)
            val classicInputMode = SessionController.instance!!.getInputMode()!!.name
            appendLine(str, "Mode: $classicInputMode")

            appendNewline(str)
            appendLine(str, "Fullscreen setting: " + inst.isFullscreen())
            // Kotlin parses this as (flags and FLAG_FULLSCREEN) != 0. It tests the calculator
            // window's real flags, which can differ from the stored setting printed on the line
            // above.
            val inFullscreen = inst.getCalculatorActivity()!!.window
                .attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
            appendLine(str, "Fullscreen window: $inFullscreen")

            appendNewline(str)

            // The X and Y ratios are the minimum and maximum scale for ColorKeys.MAIN.
            val scaleX = inst.getMinScale(ColorKeys.MAIN)
            appendLine(str, "Ratio X: $scaleX")

            val scaleY = inst.getMaxScale(ColorKeys.MAIN)
            appendLine(str, "Ratio Y: $scaleY")

            // measureBounds on the calculator view supplies the base width and height as its x and
            // y.
            val calcView = ratio!!.calculatorView!!
            val baseSize = calcView.measureBounds()
            appendLine(str, "Base width: " + baseSize.x)
            appendLine(str, "Base height: " + baseSize.y)

            appendNewline(str)

            val calcW = ratio.getWidth()
            appendLine(str, "Calculator width: $calcW")

            val calcH = ratio.getHeight()
            appendLine(str, "Calculator height: $calcH")

            val keypad = ratio.keypad
            // RectF serves only as a four-number holder. The printed fields are x, y, width and
            // height, not left, top, right and bottom.
            appendLine(str, "Display panel rect: " + RectF(keypad.x, keypad.y , keypad.width.toFloat(), keypad.height.toFloat()))
            // For padding, the four slots are left, top, right and bottom.
            appendLine(str, "Display panel padding: " + RectF(keypad.paddingLeft.toFloat(), keypad.paddingTop.toFloat() , keypad.paddingRight.toFloat(), keypad.paddingBottom.toFloat()))

            // Each optional child view (list, scroll, chart) gets a fixed fallback line when it is
            // absent, so the report always has one line per view.
            if (keypad.getListView() != null) {
                val list = keypad.getListView()!!
                appendLine(str, "Result list rect: " + RectF(list.x, list.y , list.getWidth().toFloat(), list.height.toFloat()))
                val itemCount = list.getItemCount()
                appendLine(str, "Result list item size: $itemCount")
            } else {
                appendLine(str, FormatSettings2.decodeXor(""))
            }

            if (keypad.getScrollView() != null) {
                val scroll = keypad.getScrollView()!!
                appendLine(str, "Scroll view rect: " + RectF(scroll.x, scroll.y , scroll.getWidth().toFloat(), scroll.height.toFloat()))
            } else {
                appendLine(str, DecimalRange2.decodeString(""))
            }

            if (keypad.getChartView() != null) {
                val chart = keypad.getChartView()!!
                appendLine(str, "Expression line rect: " + RectF(chart.x, chart.y, chart.getWidth().toFloat(), chart.height.toFloat()))
            } else {
                appendLine(str, FormatSettings2.decodeXor(""))
            }

            val inputLine = keypad.getInputPanel()!!
            appendLine(str, "Result line group rect: " + RectF(inputLine.x, inputLine.y , inputLine.getWidth().toFloat(), inputLine.height.toFloat()))
            var lineIndex = 0
            for (v in inputLine.getItems()!!) {
                appendLine(str, "Result line " + lineIndex + "rect: " + RectF(v.x,  v.y , v.width.toFloat(),  v.height.toFloat()))
                lineIndex++
            }

            // This is the same calculator view measured above, now printed with its position, size
            // and padding.
            val buttonView = ratio.calculatorView!!
            appendLine(str, "Button panel rect: " + RectF(buttonView.x, buttonView.y , buttonView.getWidth().toFloat(), buttonView.height.toFloat()))
            appendLine(str, "Button panel padding: " + RectF(buttonView.paddingLeft.toFloat(), buttonView.paddingTop.toFloat(),
                buttonView.paddingRight.toFloat(), buttonView.paddingBottom.toFloat()))
        }

        appendNewline(str)
        appendHapticInfo(str)
        return str.toString()
    }

    /**
     * Appends the value of the system property with the decoded name. If getProperty returns null,
     * StringBuilder.append writes the text "null".
     */
    fun appendNewline(info: StringBuilder) {
        info.append(System.getProperty(DecimalRange2.decodeString("")))
    }

    /**
     * Builds the settings, options, graph, activity, version, demo and device sections. A null
     * SessionController or config skips only its own lines, but modelState is read with !!.
     */
    fun getCalculationInfo(): String {
        val str = StringBuilder()
        val sessionController = SessionController.instance
        if (sessionController != null) {
            val prefs = sessionController.getConfig()
            if (prefs != null) {
                appendNewline(str)
                appendNewline(str)
                appendLine(str, "EE Reduce mode: " + prefs.getReduceMode())
                appendLine(str, "EE Real reduce mode: " + prefs.getRealReduceMode(false))
                appendLine(str, "EE Result complexity: " + prefs.getResultComplexity())
                appendLine(str, "EE Power exponent: " + prefs.getPowerExponent())
                appendLine(str, "EE Complex numbers: " + prefs.getComplexNumbers())
                appendLine(str, "EE Reduce results: " + prefs.getReduceResults())
            }
        }
        appendNewline(str)
        appendNewline(str)
        appendLine(str, FormatSettings2.decodeXor(""))
        if (sessionController != null) {
            val modelState = sessionController.getModelState()
            val textParser = TextParser()
            // The serializer gets the same separator as appendNewline, so the serialized options
            // follow the report's line ending.
            textParser.setLineEnding(System.getProperty(DecimalRange2.decodeString("")))
            val text = textParser.serialize(modelState!!.options)
            appendLine(str, text)
            appendNewline(str)
            appendNewline(str)
        }
        val ar = AppSettings.instance
        // isBinary selects the polar label, and isSplit selects the non-decimal X-axis label.
        val graphType = if (ar.isBinary()) "polar" else FormatSettings2.decodeXor("")
        appendLine(str, "Graph type: " + graphType)
        val scaleType = if (ar.isSplit()) DecimalRange2.decodeString("") else "decimal"
        appendLine(str, "X-axis scale type: " + scaleType)
        // The labels differ from the getter names. Rectangular center and scale come from getMinX,
        // getMinY, getValueLow and getValueHigh, and the polar values come from the next four
        // getters.
        appendLine(str, "Rect graph center X: " + ar.getMinX())
        appendLine(str, "Rect graph center Y: " + ar.getMinY())
        appendLine(str, "Rect graph scale X: " + ar.getValueLow())
        appendLine(str, "Rect graph scale Y: " + ar.getValueHigh())
        appendLine(str, "Polar graph center X: " + ar.getLabelWidth())
        appendLine(str, "Polar graph center Y: " + ar.getMinOffset())
        appendLine(str, "Polar graph scale X: " + ar.getValueMin())
        appendLine(str, "Polar graph scale Y: " + ar.getValueMax())

        appendNewline(str)
        val calcActivity = UiHelper.instance.getCalculatorActivity()
        // With no calculator activity, the elvis operator prints a decoded fallback text instead
        // of the boolean.
        appendLine(str, "Activity visible: " + (calcActivity?.isActivityVisible() ?: FormatSettings2.decodeXor("")))
        appendLine(str, "Activity after save: " + (calcActivity?.isAfterSave() ?: DecimalRange2.decodeString("")))

        appendNewline(str)
        val coa1 = ConstantDescriptor
        val os = coa1.getFormat().name
        appendLine(str, "Operation system: $os")
        val platform = coa1.getCategory().name
        appendLine(str, "Platform: $platform")
        val distribution = coa1.distribution!!.name
        appendLine(str, "Distribution: $distribution")
        // The version is printed as the label followed by the numeric code in parentheses.
        appendLine(str, "Application version: " + coa1.getLabel() + " (" + coa1.code + ")")
        appendLine(str, "Download source: " + InstallInfo.getDownloadSource())

        appendNewline(str)
        // The demo timing lines appear only when both the calculator activity and its demo info
        // exist. Each timestamp is passed through Messages.msToSeconds before printing.
        val services = UiHelper.instance.getCalculatorActivity()?.getDemoInfo()
        if (services != null) {
            appendLine(str, "First run (minutes): " + Messages.msToSeconds(services.getFirstRun()))
            appendLine(str, "Last demoversion start (minutes): " + Messages.msToSeconds(services.getLastDemoVersionStart()))
            appendLine(str, "Current time (minutes): " + Messages.msToSeconds(System.currentTimeMillis()))
            appendLine(str, "Demo on previous run: " + services.isLastRunDemoVersion())
            appendNewline(str)
        }
        appendLine(str, FormatSettings2.decodeXor(""))

        appendNewline(str)
        appendLine(str, "Manufacturer: " + Build.MANUFACTURER)
        appendLine(str, "Brand: " + Build.BRAND)
        appendLine(str, "Model: " + Build.MODEL)
        val deviceMode = StateHolder.mode.name
        appendLine(str, "Device type: $deviceMode")
        // The version label follows ConstantDescriptor's format, not the platform itself. Both
        // branches print Build.VERSION.RELEASE and CODENAME.
        if (ConstantDescriptor.getFormat() == ScreenMode.IOS) {
                appendLine(
                    str,
                    "iOS version: " + Build.VERSION.RELEASE.toString() + " (" + Build.VERSION.CODENAME.toString() + " )"
                )
        } else {
                appendLine(
                    str,
                    "Android version: " + Build.VERSION.RELEASE.toString() + " (" + Build.VERSION.CODENAME.toString() + " )"
                )
        }
        // Memory is repeated here so that the report from shareReport also includes it.
        appendLine(str, "Device memory size: " + getTotalMemory())
        appendNewline(str)

        return str.toString()
    }

    /**
     * Writes one fallback line and returns early in three cases: below API 31 (S), where
     * VibratorManager does not exist; when there is no VibratorManager; or when there is no
     * vibrator. Any Throwable becomes an exception line, so the report still completes.
     */
    @Suppress("DEPRECATION")
    fun appendHapticInfo(str: StringBuilder) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                appendLine(str, FormatSettings2.decodeXor(""))
                return
            }
            val context = UiHelper.instance.getCurrentActivity()!!
            val vm = context.getSystemService(VibratorManager::class.java)
            if (vm == null) {
                appendLine(str, DecimalRange2.decodeString(""))
                return
            }
            val v = vm.defaultVibrator
            if (!v.hasVibrator()) {
                appendLine(str, DecimalRange2.decodeString(""))
                return
            }
            // areEffectsSupported returns an IntArray with one support constant per requested
            // effect. With one effect, toList prints a single-element list.
            val ok = v.areEffectsSupported(VibrationEffect.EFFECT_TICK)
            appendLine(str, "Haptic feedback: tick supported: ${ok.toList()}")
            // The setting with the decoded name is read as an int, and 1 is used when the setting
            // is absent.
            val sys = Settings.System.getInt(context.contentResolver, DecimalRange2.decodeString(""), 1)
            appendLine(str, "Haptic feedback: system haptic enabled: $sys")
        } catch (t: Throwable) {
            appendLine(str, "Haptic feedback: exception ${t.message}")
        }
    }

    /**
     * Every report line passes through here, so each line ends with the separator from
     * appendNewline.
     */
    fun appendLine(str: StringBuilder, text: String) {
        str.append(text)
        appendNewline(str)
    }

    /**
     * @return total memory in b
     */
    @Suppress("DEPRECATION")
    fun getTotalMemory(): Long {
        // The service is requested by its decoded name and cast to ActivityManager. Any other
        // service type would throw ClassCastException.
        val inst = UiHelper.instance.getCurrentActivity()!!
        val activityManager = inst.getSystemService(FormatSettings2.decodeXor(""))
            as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * Shares only the calculation section, not the display geometry from getDeviceInfo.
     */
    fun shareReport() {
        ReportSharer.share(getCalculationInfo())
    }

}
