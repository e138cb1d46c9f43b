/*
 * Mirrors app settings between private fields and the calculator activity's private
 * SharedPreferences. The settings include run counts, timestamps, purchase and advert flags, the
 * input mode and a map of named marks. loadPreferences reads each stored field, using a default
 * for absent keys. saveToPreferences writes them all back in one commit, and callers change fields
 * through the accessors in between. Both methods need UiHelper.calculatorActivity to be set. The
 * marks map is stored as a single string through parseMarks and serializeMarks. pendingMode and
 * transientFlag are never loaded or saved, so they last only as long as the instance.
 */
package android.core

import android.content.Context

class PreferenceStore {

    /**
     * -1 means no stored value; loadPreferences uses the same -1 as its default.
     */
    private var firstRun: Long = -1
    private var lastRunVersion = -1
    private var advertsEnabled = false
    private var iapProPurchased = false
    private var lastDemoVersionCode = 0
    private var lastDemoVersionStart: Long = 0
    private var lastRunDemoVersion = false
    /**
     * Null until a mode is loaded or set.
     */
    private var calculatorMode: InputMode? = null
    private var pendingMode: InputMode? = null
    private var lastLicenseCheck: Long = 0
    private var ratingWindowDisabled = false
    private var lastRateAppeal: Long = 0
    /**
     * Named boolean marks, rebuilt from storage by parseMarks and flattened back into one string
     * by serializeMarks.
     */
    private var marks = HashMap<String, Boolean>()

    private var starts = 0
    private var freeStarts = 0
    private var lastAdvert2Appeal: Long = 0

    private var transientFlag = false

    private var launchProDismissed = false

    private var lastOnStopTime: Long = 0

    private var firstExtraFlag = false
    private var secondExtraFlag = false
    private var thirdExtraFlag = false
    private var fourthExtraFlag = false
    /**
     * The initial 10 matches the default used when loading, so an unloaded instance and a first
     * load agree.
     */
    private var extraCount = 10


    fun loadPreferences() {
        val activity = UiHelper.calculatorActivity!!

        // When getPreferences gives null, the let block is skipped and every field keeps its
        // current value.
        activity.getPreferences(Context.MODE_PRIVATE)?.let { settings ->
            firstRun = settings.getLong("FIRST_RUN", -1)
            lastRunVersion = settings.getInt("LAST_RUN_VERSION_KEY", -1)
            advertsEnabled = settings.getBoolean("ADVERTS_ENABLED", false)
            iapProPurchased = settings.getBoolean("IAP_PRO_PURCHASED", false)
            lastDemoVersionCode = settings.getInt("LAST_DEMO_VERSION_CODE_KEY", 0)
            lastDemoVersionStart = settings.getLong("LAST_DEMO_VERSION_START_KEY", 0)
            lastRunDemoVersion = settings.getBoolean("LAST_RUN_DEMO_VERSION_KEY", false)
            // A stored name that is not an InputMode constant makes valueOf throw, stopping the
            // rest of the load.
            calculatorMode = settings.getString("CALCULATOR_MODE_KEY", null)?.let { InputMode.valueOf(it) }
            lastLicenseCheck = settings.getLong("LAST_SUCCESSFUL_LICENSE_CHECK", 0)
            ratingWindowDisabled = settings.getBoolean("RATING_WINDOW_DISABLED_KEY", false)
            lastRateAppeal = settings.getLong("LAST_RATE_APPEAL", 0)
            // An absent key gives an empty string, which parseMarks turns into an empty map.
            parseMarks(settings.getString("COCH_MARKS", ""))
            starts = settings.getInt("STARTS", 0)
            freeStarts = settings.getInt("FREE_STARTS", 0)
            lastAdvert2Appeal = settings.getLong("LAST_ADVERT2_APPEAL", 0)
            launchProDismissed = settings.getBoolean("LAUNCH_PRO_DISMISSED", false)
            lastOnStopTime = settings.getLong("LAST_ON_STOP_CALL_TIME", 0)

            firstExtraFlag = settings.getBoolean("", false)
            secondExtraFlag = settings.getBoolean("", false)
            thirdExtraFlag = settings.getBoolean("", false)
            fourthExtraFlag = settings.getBoolean("", false)
            extraCount = settings.getInt("", 10)
        }
    }

    fun saveToPreferences() {
        val activity = UiHelper.calculatorActivity!!

        activity.getPreferences(Context.MODE_PRIVATE)?.let { settings ->
            val editor = settings.edit()

            editor.putLong("FIRST_RUN", firstRun)
            editor.putInt("LAST_RUN_VERSION_KEY", lastRunVersion)
            editor.putBoolean("ADVERTS_ENABLED", advertsEnabled)
            editor.putBoolean("IAP_PRO_PURCHASED", iapProPurchased)
            editor.putInt("LAST_DEMO_VERSION_CODE_KEY", lastDemoVersionCode)
            editor.putLong("LAST_DEMO_VERSION_START_KEY", lastDemoVersionStart)
            editor.putBoolean("LAST_RUN_DEMO_VERSION_KEY", lastRunDemoVersion)
            // With no mode set, nothing is written, so a mode saved earlier stays in storage and
            // returns on the next load.
            calculatorMode?.let { editor.putString("CALCULATOR_MODE_KEY", it.name) }
            editor.putLong("LAST_SUCCESSFUL_LICENSE_CHECK", lastLicenseCheck)
            editor.putBoolean("RATING_WINDOW_DISABLED_KEY", ratingWindowDisabled)
            editor.putLong("LAST_RATE_APPEAL", lastRateAppeal)
            editor.putString("COCH_MARKS", serializeMarks())
            editor.putInt("STARTS", starts)
            editor.putInt("FREE_STARTS", freeStarts)
            editor.putLong("LAST_ADVERT2_APPEAL", lastAdvert2Appeal)
            editor.putBoolean("LAUNCH_PRO_DISMISSED", launchProDismissed)
            editor.putLong("LAST_ON_STOP_CALL_TIME", lastOnStopTime)

            editor.putBoolean("", firstExtraFlag)
            editor.putBoolean("", secondExtraFlag)
            editor.putBoolean("", thirdExtraFlag)
            editor.putBoolean("", fourthExtraFlag)
            editor.putInt("", extraCount)

            // commit writes synchronously, so the calling thread waits until storage is updated.
            editor.commit()
        }
    }

    // Entries are stored as key=flag; where a flag starting with '1' means true
    fun parseMarks(input: String?) {
        // Clearing first means marks missing from the input do not survive a reload.
        marks.clear()
        // A null input throws here, and an empty one leaves the map empty.
        val len = input!!.length

        if (len != 0) {
            var start = 0

            do {
                // Each entry must be a name, '=', a flag and ';'. A missing '=' or ';' makes
                // indexOf return -1 and substring throw, and an empty flag makes value[0] throw.
                // For example, "a=1;b=0;" reads a as true with end 3, then b as false with end 7,
                // and start reaches 8, which equals the length, ending the loop.
                val startEq = input.indexOf('=', start)
                val mark = input.substring(start, startEq)
                val end = input.indexOf(';', startEq + 1)
                val value = input.substring(startEq + 1, end)
                // A duplicate name keeps the flag read last.
                marks[mark] = value[0] == '1'
                start = end + 1
            } while(start < len)
        }
    }

    fun serializeMarks(): String {
        val marksString = StringBuilder()

        // Entry order follows HashMap iteration, so it can differ from the order in which marks
        // were added.
        for ((key, value) in marks) {
            marksString.append(key).append("=").append(if (value) '1' else '0')
            // The separator is appended after every entry, including the last.
            marksString.append(ResourceStringsI.decodeString(""))
        }

        return marksString.toString()
    }

    fun getFirstRun(): Long {
        return firstRun
    }

    fun setFirstRun(firstRun: Long) {
        this.firstRun = firstRun
    }

    fun getLastRunVersion(): Int {
        return lastRunVersion
    }

    fun setLastRunVersion(lastRunVersion: Int) {
        this.lastRunVersion = lastRunVersion
    }

    fun isAdvertsEnabled(): Boolean {
        return advertsEnabled
    }

    fun setAdvertsEnabled(advertsEnabled: Boolean) {
        this.advertsEnabled = advertsEnabled
    }

    /**
     * This value has no setter here; it changes only through loadPreferences.
     */
    val isIapProPurchased: Boolean
        get() = iapProPurchased

    fun getLastDemoVersionCode(): Int {
        return lastDemoVersionCode
    }

    fun setLastDemoVersionCode(lastDemoVersionCode: Int) {
        this.lastDemoVersionCode = lastDemoVersionCode
    }

    fun getLastDemoVersionStart(): Long {
        return lastDemoVersionStart
    }

    fun setLastDemoVersionStart(lastDemoVersionStart: Long) {
        this.lastDemoVersionStart = lastDemoVersionStart
    }

    fun isLastRunDemoVersion(): Boolean {
        return lastRunDemoVersion
    }

    fun setLastRunDemoVersion(lastRunDemoVersion: Boolean) {
        this.lastRunDemoVersion = lastRunDemoVersion
    }

    fun getCalculatorMode(): InputMode? {
        return calculatorMode
    }

    fun setCalculatorMode(calculatorMode: InputMode?) {
        this.calculatorMode = calculatorMode
    }

    fun getPendingMode(): InputMode? {
        return pendingMode
    }

    fun setPendingMode(pendingMode: InputMode?) {
        this.pendingMode = pendingMode
    }

    fun getLastLicenseCheck(): Long {
        return lastLicenseCheck
    }

    fun setLastLicenseCheck(lastLicenseCheck: Long) {
        this.lastLicenseCheck = lastLicenseCheck
    }

    val isRatingWindowDisabled: Boolean
        get() = ratingWindowDisabled

    fun setRatingWindowDisabled(ratingWindowDisabled: Boolean) {
        this.ratingWindowDisabled = ratingWindowDisabled
    }

    fun getLastRateAppeal(): Long {
        return lastRateAppeal
    }

    fun setLastRateAppeal(lastRateAppeal: Long) {
        this.lastRateAppeal = lastRateAppeal
    }

    fun getStarts(): Int {
        return starts
    }

    fun setStarts(starts: Int) {
        this.starts = starts
    }

    fun getFreeStarts(): Int {
        return freeStarts
    }

    fun setFreeStarts(freeStarts: Int) {
        this.freeStarts = freeStarts
    }

    fun getLastAdvert2Appeal(): Long {
        return lastAdvert2Appeal
    }

    fun setLastAdvert2Appeal(lastAdvert2Appeal: Long) {
        this.lastAdvert2Appeal = lastAdvert2Appeal
    }

    val isTransientFlag: Boolean
        get() = transientFlag

    fun setTransientFlag(flag: Boolean) {
        this.transientFlag = flag
    }

    val isLaunchProDismissed: Boolean
        get() = launchProDismissed

    fun setLaunchProDismissed(launchProDismissed: Boolean) {
        this.launchProDismissed = launchProDismissed
    }

    fun getLastOnStopTime(): Long {
        return lastOnStopTime
    }

    fun setLastOnStopTime(lastOnStopTime: Long) {
        this.lastOnStopTime = lastOnStopTime
    }

    val isFirstExtraFlag: Boolean
        get() = firstExtraFlag

    fun setFirstExtraFlag(firstExtraFlag: Boolean) {
        this.firstExtraFlag = firstExtraFlag
    }

    val isSecondExtraFlag: Boolean
        get() = secondExtraFlag

    fun setSecondExtraFlag(secondExtraFlag: Boolean) {
        this.secondExtraFlag = secondExtraFlag
    }

    val isThirdExtraFlag: Boolean
        get() = thirdExtraFlag

    fun setThirdExtraFlag(thirdExtraFlag: Boolean) {
        this.thirdExtraFlag = thirdExtraFlag
    }

    val isFourthExtraFlag: Boolean
        get() = fourthExtraFlag

    fun setFourthExtraFlag(fourthExtraFlag: Boolean) {
        this.fourthExtraFlag = fourthExtraFlag
    }

    fun getExtraCount(): Int {
        return extraCount
    }

    fun setExtraCount(extraCount: Int) {
        this.extraCount = extraCount
    }

    companion object
}
