package app.syredex

import android.content.Intent
import android.core.AppHost
import android.core.CalcMode
import android.core.CalculatorView
import android.core.CameraLauncher
import android.core.CrashHandler
import android.core.ExpressionSessionController
import android.core.LicenseCallback
import android.core.LicenseChecker
import android.core.ModeFactory
import android.core.Node
import android.core.PreferenceStore
import android.core.SessionController
import android.core.StartupHelper
import android.core.TimeoutScheduler
import android.core.ValueDecoder
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.google.licensingservicehelper.LicensingServiceHelper
import java.io.Serializable

/**
 * The launcher Activity: the calculator's main screen. It registers itself in [AppHost], loads the
 * preferences, builds the [CalculatorView], creates the session of the chosen mode and restores it
 * from the state file, runs the start-up checks, and saves the session when it goes to the
 * background. Hardware keys reach the session through the view's key listener.
 */
open class CalculatorActivity : FragmentActivity() {

    companion object {
        /** Request code of the memory, constants and conversions screens. */
        const val REQUEST_VALUE = 1

        /** Request code of the result history. */
        const val REQUEST_HISTORY = 4

        @Volatile
        private var running = false

        /** True once a crash is being reported (so a second crash does not report again). */
        @JvmStatic
        fun isRunning(): Boolean = running

        @JvmStatic
        fun setRunning(value: Boolean) {
            running = value
        }

        /** The version code of the installed application (0 before the calculator starts). */
        @JvmStatic
        fun versionCode(): Int {
            val activity = AppHost.calculatorActivity ?: return 0
            return try {
                val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
                if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
            } catch (e: Exception) {
                0
            }
        }

        /** The code the crash reports carry: the version code. */
        @JvmStatic
        fun getCode(): Int = versionCode()
    }

    /** The main view: display and keypad. */
    @get:JvmName("getCalculatorViewValue")
    lateinit var calculatorView: CalculatorView
        private set

    /** The preferences of the calculator (first run, licence check time, rating, ...). */
    @get:JvmName("getPreferenceStoreValue")
    var preferenceStore: PreferenceStore? = null
        private set

    /** The session of the current mode (classic, expression or RPN). */
    var session: SessionController? = null
        private set

    /** The mode of [session]. */
    var currentMode: CalcMode = CalcMode.CLASSIC
        private set

    /** Picks a picture from the gallery for recognition, when the device has no camera. */
    val imagePicker: ActivityResultLauncher<String> = CameraLauncher().registerPicker(this, this)

    private var ready = false
    private var loading = false
    private var started = false
    private var resumed = false
    private var afterSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHost.calculatorActivity = this
        installCrashHandler()

        val store = PreferenceStore()
        store.loadPreferences()
        preferenceStore = store
        val firstRun = store.getFirstRun() == -1L
        if (firstRun) {
            store.setFirstRun(System.currentTimeMillis())
        }
        store.setStarts(store.getStarts() + 1)
        store.setLastRunVersion(versionCode())
        store.saveToPreferences()

        calculatorView = CalculatorView(this)
        setContentView(calculatorView)

        loading = true
        createSession(store.getCalculatorMode() ?: CalcMode.CLASSIC)
        calculatorView.initViews()
        calculatorView.requestFocus()
        loading = false
        ready = true

        runStartupChecks(firstRun)
    }

    /** Creates the session of the mode, restores it from the state file and shows it. */
    private fun createSession(mode: CalcMode) {
        session?.release()
        val created = ModeFactory.createStrategy(mode)
        session = created
        currentMode = mode
        calculatorView.settings = created
        created.setListener(calculatorView)
        created.restoreState()
        created.reload(true, false, true, false)
    }

    private fun installCrashHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                CrashHandler().reportCrash(error)
            } catch (e: Throwable) {
                previous?.uncaughtException(thread, error)
            }
        }
    }

    /** The checks made at every start: licence, timed licence (exam mode) and the quick-tour offer. */
    private fun runStartupChecks(firstRun: Boolean) {
        val checker = LicenseChecker(this)
        checker.initialize()
        LicensingServiceHelper(this, ValueDecoder.decode("")).checkLicense(LicenseCallback(checker))
        checker.checkLicense()
        TimeoutScheduler().restartIfExpired()
        if (firstRun) {
            StartupHelper().showStartup()
        }
    }

    override fun onStart() {
        super.onStart()
        started = true
        afterSave = false
    }

    override fun onResume() {
        super.onResume()
        AppHost.calculatorActivity = this
        resumed = true
        afterSave = false
    }

    override fun onPause() {
        resumed = false
        saveSession()
        super.onPause()
    }

    override fun onStop() {
        started = false
        saveSession()
        val store = preferenceStore
        if (store != null) {
            store.setLastOnStopTime(System.currentTimeMillis())
            store.saveToPreferences()
        }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        afterSave = true
    }

    override fun onDestroy() {
        if (AppHost.calculatorActivity === this) {
            AppHost.calculatorActivity = null
        }
        super.onDestroy()
    }

    private fun saveSession() {
        if (ready) {
            session?.saveState(true)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Hardware keys reach the session through the main view's key listener, which needs the focus.
        if (ready && currentFocus == null) {
            calculatorView.requestFocus()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_VALUE -> {
                val node = readNode(data, "") ?: return
                insertNode(node, data.getBooleanExtra("", false), null)
            }
            REQUEST_HISTORY -> {
                val node = readNode(data, "NODE") ?: return
                val kind = readSerializable(data, "NUMBER_DISPLAY_MODE")
                insertNode(node, data.getBooleanExtra("INSERT_EXPRESSION", false), kind)
            }
        }
    }

    private fun readSerializable(data: Intent, key: String): Serializable? =
        @Suppress("DEPRECATION") data.getSerializableExtra(key)

    private fun readNode(data: Intent, key: String): Node? = readSerializable(data, key) as? Node

    /** Inserts the node into the expression being edited, or loads it as the new value. */
    private fun insertNode(node: Node, insert: Boolean, kind: Serializable?) {
        val current = session ?: return
        if (insert && current is ExpressionSessionController) {
            current.addExpression(node, false)
        } else {
            current.load(node, null, kind as? android.core.Alignment, current.getFlavor(), false, false)
        }
        refreshDisplay()
    }

    // region members the other classes call

    fun getCalculatorView(): CalculatorView = calculatorView

    fun getPreferenceStore(): PreferenceStore? = preferenceStore

    /** The preferences that tell about the demo period (first run, last demo start). */
    fun getDemoInfo(): PreferenceStore? = preferenceStore

    /** The object the menus and value actions edit: the main view. */
    fun getEditor(): CalculatorView = calculatorView

    /** The licence state of the running application. */
    fun licenseState(): android.core.AppState = android.core.AppState

    /** Switches to the given mode with the given key layout. */
    fun open(baseMode: android.core.BaseMode, source: String?, mode: CalcMode, editable: Boolean) {
        val current = session
        if (current == null || currentMode != mode) {
            current?.saveState(true)
            preferenceStore?.setCalculatorMode(mode)
            preferenceStore?.saveToPreferences()
            createSession(mode)
        }
        applyLayout(baseMode, source, mode, editable)
    }

    /** Applies a key layout (and custom layout source) to the running session and rebuilds the screen. */
    fun applyLayout(baseMode: android.core.BaseMode, source: String?, mode: CalcMode, multiline: Boolean) {
        session?.changeBaseMode(baseMode, source, mode, multiline)
        calculatorView.refreshLayout()
    }

    /** Opens a stored layout item (its title is the layout source). */
    fun openItem(baseMode: android.core.BaseMode, title: String?, mode: CalcMode, editable: Boolean) {
        open(baseMode, title, mode, editable)
    }

    /** Redraws the display and the keypad. */
    fun refreshDisplay() {
        calculatorView.refreshLayout()
        calculatorView.invalidate()
    }

    /** Reads the session again from the state file. */
    fun reloadState() {
        val current = session ?: return
        current.restart(true, false)
        refreshDisplay()
    }

    fun isReady(): Boolean = ready && !isFinishing

    fun isLoading(): Boolean = loading

    fun isActive(): Boolean = resumed

    fun isInForeground(): Boolean = resumed

    fun isForegroundState(): Boolean = resumed

    fun isActivityVisible(): Boolean = started

    fun isAfterSave(): Boolean = afterSave

    fun isDialogSuppressed(): Boolean = afterSave

    fun canShowDialog(): Boolean = ready && started && !isFinishing

    fun canShowMenu(): Boolean = ready && resumed && !isFinishing

    /** True while the session is computing. */
    fun isBusy(): Boolean = session?.isBusy() == true

    // endregion
}
