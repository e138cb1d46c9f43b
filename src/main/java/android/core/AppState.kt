package android.core

import com.android.vending.billing.PlayBilling
import java.util.Locale

/** The app descriptor under the name most callers use: the Kotlin object [ConstantDescriptor]. */
typealias AppState = ConstantDescriptor

/** Whether the full version has been bought: the store's answer ([PlayBilling]) or the stored purchase state ([PreferenceStore.isIapProPurchased]). */
fun ConstantDescriptor.isPremium(): Boolean {
    if (PlayBilling.isPurchased(ValueDecoder.decode(""))) return true
    if (AppHost.calculatorActivity == null) return false
    return PreferenceStore().apply { loadPreferences() }.isIapProPurchased
}

fun ConstantDescriptor.getFormat(): Mode2 = format

fun ConstantDescriptor.getCategory(): ScreenClass = category

fun ConstantDescriptor.getLabel(): String = label

fun ConstantDescriptor.getDisplayName(): String = displayName

fun ConstantDescriptor.getDescription(): String = description

fun ConstantDescriptor.getDisplayMode(): DisplayMode = DisplayMode.DEFAULT

/** Version name of the installed app. */
val ConstantDescriptor.version: String
    get() = AppStrings.versionName()

/** Address of the product page (hidden in this build). */
val ConstantDescriptor.homepageUrl: String
    get() = ""

fun ConstantDescriptor.supports(feature: Feature): Boolean = feature.isAvailable()

fun ConstantDescriptor.isStrict(): Boolean = strict

/** Themes without a cached preview are drawn only for the full version. */
fun ConstantDescriptor.isStrictMode(): Boolean = isPremium()

fun ConstantDescriptor.isRegistered(): Boolean = isPremium()

fun ConstantDescriptor.isExtendedMode(): Boolean = isPremium()

fun ConstantDescriptor.isLite(): Boolean = !isPremium()

fun ConstantDescriptor.isLocked(): Boolean = !isPremium()

fun ConstantDescriptor.isRestricted(): Boolean = !isPremium()

fun ConstantDescriptor.canUpgrade(): Boolean = !isPremium()

/** Promotions are offered only to users without the full version. */
fun ConstantDescriptor.isAvailable(): Boolean = !isPremium()

/** No time-limited trial runs in this build. */
fun ConstantDescriptor.isTrial(): Boolean = false

fun ConstantDescriptor.isSupported(): Boolean = true

fun ConstantDescriptor.isWide(): Boolean = category == ScreenClass.LARGE

fun ConstantDescriptor.isReady(): Boolean = false

fun ConstantDescriptor.isError(): Boolean = false

/** Locales with a full translation (the list is hidden in this build). */
fun ConstantDescriptor.supportedLocales(): Array<Locale> = emptyArray()

/** Locales with a partial translation (the list is hidden in this build). */
fun ConstantDescriptor.extraLocales(): Array<Locale> = emptyArray()

/** The kind of store the app was distributed through. */
val ConstantDescriptor.distribution: StoreType?
    get() = AppEnvironment.storeType()
