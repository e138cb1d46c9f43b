package android.core

import android.content.pm.PackageManager

/** Base of the app descriptor ([ConstantDescriptor]); its companion holds the shared UI measures and the version name. */
abstract class AppStrings {

    /** Kinds of value cell that the descriptor offers. */
    abstract val modes: Array<ValueCell.Kind>

    /** State of the descriptor. */
    var state: AppStateKind = AppStateKind.INACTIVE

    companion object {
        @JvmField
        val cornerRadius: Float = UiDefaults.cornerRadius

        @JvmField
        val paddingRatio: Float = UiDefaults.paddingRatio

        /** Step of a scroll by one item, in dp. */
        @JvmField
        val spacing: Float = UiDefaults.getButtonHeight()

        /** Delay between two ticks of the long-press ticker, in milliseconds. */
        @JvmField
        val timeoutSeconds: Long = UiDefaults.getTimeoutSeconds()

        /** Text of the tag line of the info dialog (hidden in this build). */
        @JvmField
        val tagText: String = ""

        /** The holder of the measures, for callers that reach it by that name. */
        @JvmStatic
        val current: Companion
            get() = this

        @JvmStatic
        val INSTANCE: Companion
            get() = this

        @JvmStatic
        val TICK_INTERVAL: Companion
            get() = this

        @JvmStatic
        fun getCornerRadius(): Float = UiDefaults.getCornerRadius()

        @JvmStatic
        fun getPaddingRatio(): Float = UiDefaults.paddingRatio

        /** Top padding of a settings row, in dp. */
        @JvmStatic
        fun getTopInset(): Float = UiDefaults.getBottomInset().toFloat()

        /** Version name of the installed app, or an empty text when it can't be read. */
        @JvmStatic
        fun versionName(): String {
            val activity = AppHost.calculatorActivity ?: return ""
            return try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }
}
