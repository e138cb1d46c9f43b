/*
 * Hosts the calculator's display panel and button panel in one LinearLayout, and acts as the
 * calculator's host. Key presses are mapped and sent to the calculator singleton. Display,
 * split-display and RPN-stack refreshes are sent to the main looper, and repeated requests are
 * merged through three flags that onDraw also clears. Layout is rebuilt and rescaled from settings
 * and the measured size. Popup menus are built here, and their item ids come back through
 * onMenuItemSelected. setCalculator and initCalculator must both run before any refresh, measure
 * or menu path, since those use the calculator, settings and both panels.
 */
package cz.syredex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import android_os.AboutDialog;
import android_os.AngleUnit;
import android_os.AppLog;
import android_os.Calculator;
import android_os.CalculatorHost;
import android_os.CalculatorState;
import android_os.CalcMode;
import android_os.ClipboardDialog;
import android_os.Constant;
import android_os.ConstantDialog;
import android_os.ConversionDialog;
import android_os.ConvertedValue;
import android_os.DisplayNode;
import android_os.DisplayPanel;
import android_os.DisplayStack;
import android_os.ExpandedButtonPanel;
import android_os.FormatException;
import android_os.FseMode;
import android_os.HistoryEntry;
import android_os.KeyInput;
import android_os.KeyMapper;
import android_os.LayoutDialog;
import android_os.LayoutType;
import android_os.Localizer;
import android_os.LicenseChecker;
import android_os.MenuBuilder;
import android_os.ModeDialog;
import android_os.Number;
import android_os.NumberConverter;
import android_os.NumberDisplayMode;
import android_os.NumberFormatter;
import android_os.PocketButtonPanel;
import android_os.PortraitButtonPanel;
import android_os.ButtonPanel;
import android_os.ScreenLayout;
import android_os.Settings;
import android_os.StateStore;
import android_os.Theme;
import android_os.ThemeDialog;
import android_os.ThemeManager;
import android_os.ToggleButton;
import android_os.UiHelper;

import cz.syredex.CalculatorActivity;
import cz.syredex.pro.R;
import cz.syredex.view.help.HelpActivity;
import cz.syredex.view.memory.MemoryActivity;
import cz.syredex.view.resulthistory.ResultHistoryActivity;
import cz.syredex.view.settings.SettingsActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * As a LinearLayout it holds exactly two children, the display panel and the button panel;
 * updateOrientation sets their order and axis.
 */
public class CalculatorView extends LinearLayout implements CalculatorHost, MenuBuilder.MenuListener {

    /**
     * Name of the file in the app's private storage used by both state stream methods; it is also
     * quoted in state error messages.
     */
    private static final String FILE_STATE = "SyreDex_state.cfg";

    /**
     * Set only by setCalculator; the refresh paths, updateOrientation and the menu builders read
     * it, so it must be set before any of them run.
     */
    private Calculator calculator;
    /**
     * Cached from calculator.getState() at setCalculator time and read by the FSE and format
     * helpers.
     */
    private CalculatorState state;
    /**
     * Assigned only in initCalculator; isSplitEnabled, getCurrentTheme, notifyDisplayChanged and
     * the layout methods dereference it, so they throw NullPointerException if called before it.
     */
    private Settings settings;
    private ButtonPanel buttonPanel;
    private DisplayPanel displayPanel;
    /**
     * Width and height the current scale was computed for; zero in both, set by resetSizeCache,
     * makes the next onMeasure rescale.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Merge flags for the three refresh kinds: each is set when a runnable is posted and cleared
     * when that runnable runs or when onDraw runs.
     */
    private boolean refreshQueued;
    private boolean displayRefreshQueued;
    private boolean rpnRefreshQueued;

    public CalculatorView(Context context) {
        super(context);

        initKeyHandling();
    }

    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initKeyHandling();
    }

    public CalculatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initKeyHandling();
    }

    /**
     * All three constructors call this. Drawing is enabled so onDraw paints the theme background,
     * and focus is enabled, including in touch mode, so the view's key listener receives hardware
     * key events.
     */
    private void initKeyHandling() {
        setWillNotDraw(false);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are mapped, and auto-repeat also arrives as key-down, so a
                // held key is processed on each repeat; key-up events return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Uses the calculator singleton rather than the calculator field, so this path
                    // does not depend on setCalculator having run.
                    Calculator calc = Calculator.getInstance();
                    // Mapping takes the current input state, so the same key and modifiers can
                    // yield different inputs depending on what is being entered.
                    KeyInput keyInput = KeyMapper.mapKey(keyCode, (char) event.getUnicodeChar(), event.getModifiers(), calc.getInputState());

                    // A mapped key is consumed; EMPTY falls through to false so the system keeps
                    // handling keys the calculator ignores.
                    if (keyInput != KeyInput.EMPTY) {
                        calc.processKey(keyInput);

                        return true;
                    }
                }

                return false;
            }
        });
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * Caches the state object as well; must be called before initCalculator's layout work reaches
     * updateOrientation, which calls calculator.refresh.
     */
    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
        state = calculator.getState();
    }

    public ButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    public DisplayPanel getDisplayPanel() {
        return displayPanel;
    }

    /**
     * Returns the theme named in settings, or the default theme when no theme by that name is
     * found, so callers never get null from a stale setting.
     */
    public Object getCurrentTheme() {
        Theme theme = ThemeManager.findTheme(settings.getThemeName());

        return theme != null ? theme : ThemeManager.getDefaultTheme();
    }

    public boolean isSplitEnabled() {
        return settings.isSplitLayout();
    }

    // off the UI thread the refresh is posted to the main looper
    @Override
    public void requestDisplayRefresh() {
        // Before initCalculator creates the display panel, refresh requests are dropped.
        if (displayPanel == null) {
            return;
        }

        // On the UI thread the refresh happens right away, inside the caller's call.
        if (calculator.isOnUiThread()) {
            displayPanel.refreshDisplay();
        } else if (!refreshQueued) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Takes calculator.lock so the refresh cannot interleave with calculator work
                    // that holds the same lock, and clears the flag so later requests can post
                    // again.
                    synchronized (calculator.lock) {
                        refreshQueued = false;
                        displayPanel.refreshDisplay();
                    }
                }
            };

            Handler h = new Handler(Looper.getMainLooper());

            h.post(runnable);

            refreshQueued = true;
        }
    }

    // posted to the main looper; requests are merged until the posted one runs
    @Override
    public void notifyDisplayChanged(final boolean forwardDirection) {
        // Runs only with split layout enabled; calls made while one is already queued are merged
        // into it, and only the forwardDirection of the call that posted is used.
        if (settings.isSplitLayout() && !displayRefreshQueued) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // The null check matters because this runs later on the main looper, not
                    // within the caller's call.
                    synchronized (calculator.lock) {
                        displayRefreshQueued = false;

                        if (displayPanel != null) {
                            displayPanel.updateDisplay(forwardDirection);
                        }
                    }
                }
            };

            Handler h = new Handler(Looper.getMainLooper());

            h.post(runnable);

            displayRefreshQueued = true;
        }
    }

    // posted to the main looper; requests are merged until the posted one runs
    @Override
    public void requestRpnRefresh() {
        // Runs only when the singleton's mode is RPN; other modes ignore RPN refresh requests.
        if (Calculator.getInstance().getMode() == CalcMode.RPN && !rpnRefreshQueued) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    synchronized (calculator.lock) {
                        rpnRefreshQueued = false;

                        if (displayPanel != null) {
                            displayPanel.refreshRpnStack();
                        }
                    }
                }
            };

            Handler h = new Handler(Looper.getMainLooper());

            h.post(runnable);

            rpnRefreshQueued = true;
        }
    }

    @Override
    public void applyLayoutChange() {
        // Relayout is delegated to UiHelper.
        UiHelper.relayoutView(this);
    }

    @Override
    public void storeState(String state) {
        // Persistence is delegated to StateStore.
        StateStore.save(state);
    }

    @Override
    public String loadState() {
        return StateStore.load();
    }

    /**
     * Order matters: the size cache is reset so the first onMeasure rescales, the window is set up
     * before views are added, and the display panel is added before rebuildButtonPanel so it
     * starts as child 0 with the button panel after it.
     */
    public void initCalculator() {
        resetSizeCache();

        settings = Settings.getInstance();
        CalculatorActivity activity = UiHelper.getActivity();
        Window window = activity.getWindow();

        UiHelper.setupWindow(window);

        displayPanel = new DisplayPanel(getContext());
        addView(displayPanel);

        setHapticFeedbackEnabled(true);

        rebuildButtonPanel();
    }

    /**
     * Reads FLAG_FULLSCREEN from the live window attributes, so relayoutAll can compare it with
     * the setting and redo window setup only when they differ.
     */
    private boolean isFullscreen() {
        CalculatorActivity activity = UiHelper.getActivity();
        Window window = activity.getWindow();

        int flags = window.getAttributes().flags;

        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Side by side needs both the split setting and landscape; split in portrait stays stacked.
     */
    private boolean isSideBySide() {
        return isSplitEnabled() && !UiHelper.isPortrait();
    }

    private void applyStatusBarColor() {
        // setStatusBarColor exists only from Lollipop (API 21) on, and it takes effect only when
        // the window has FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, hence the flag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Theme theme = UiHelper.getTheme();
            Window window = UiHelper.getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getColor("CALC_STATUS_BAR_COLOR"));
        }
    }

    /**
     * The relayout is posted and runs later, while the display refresh runs now on the UI thread
     * or is posted when off it.
     */
    public void scheduleLayout() {
        scheduleRelayout();
        requestDisplayRefresh();
    }

    /**
     * The theme border is scaled per axis and truncated, e.g. border 4 with scaleX 1.5 and scaleY
     * 2.0 gives 6 px left and right and 8 px top and bottom padding.
     */
    private void applyBorderPadding() {
        Theme theme = UiHelper.getTheme();

        int border = theme.getDimension("CALCULATOR_BORDER");
        int leftBorder = (int) (border * UiHelper.getScaleX());
        int rightBorder = leftBorder;
        int topBorder = (int) (border * UiHelper.getScaleY());
        int bottomBorder = topBorder;

        setPadding(leftBorder, topBorder, rightBorder, bottomBorder);

        // Weight 0 keeps the button panel at its own size; the display panel gets weight 1 in
        // split mode and takes the remaining space.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);

        // Side by side, the right margin equal to the horizontal border separates the button panel
        // from the display beside it.
        if (isSideBySide()) {
            params.setMargins(0, 0, rightBorder, 0);
        }

        // Must run after rebuildButtonPanel, since it writes layout params onto the current panel
        // instance.
        buttonPanel.setLayoutParams(params);
    }

    /**
     * Removing the old panel first keeps just one button panel child. The orientation lock follows
     * the layout's support: a layout that supports both orientations leaves it free, and a
     * single-orientation layout locks to its own orientation, or to the other one when split is
     * on, so the panel and display can sit side by side.
     */
    public void rebuildButtonPanel() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (buttonPanel != null) {
            removeView(buttonPanel);
        }

        ScreenLayout currentScreenLayout = ScreenLayout.fromLayoutType(settings.getLayoutType());

        if (currentScreenLayout.supportsPortrait() && currentScreenLayout.supportsLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (currentScreenLayout.supportsPortrait()) {
            activity.setRequestedOrientation(!isSplitEnabled() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(!isSplitEnabled() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // PORTRAIT and LANDSCAPE share one panel class; the layout type itself is kept in step
        // with the device by updateOrientation.
        switch (settings.getLayoutType()) {
            case POCKET: {
                buttonPanel = new PocketButtonPanel(getContext());
                break;
            }
            case PORTRAIT:
            case LANDSCAPE: {
                buttonPanel = new PortraitButtonPanel(getContext());
                break;
            }
            case EXPANDED: {
                buttonPanel = new ExpandedButtonPanel(getContext());
                break;
            }
        }

        // The new panel is appended last, so with the display at index 0 it sits below or to the
        // right until updateOrientation moves the display.
        addView(buttonPanel);
    }

    /**
     * Applies side-by-side or stacked arrangement, moves the display panel to its slot, and keeps
     * the PORTRAIT/LANDSCAPE layout setting in step with the device.
     */
    public void updateOrientation() {
        boolean sideBySide = isSideBySide();
        boolean displayMoved = settings.isDisplayMoved();

        setOrientation(sideBySide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (displayPanel != null) {
            // Side by side, the display wraps its width and fills the height; stacked, it fills
            // the width and wraps the height. Weight 1 in split mode lets it absorb the space the
            // weight-0 button panel leaves.
            LayoutParams params = new LayoutParams(sideBySide ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, sideBySide ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, isSplitEnabled() ? 1.0f : 0.0f);

            displayPanel.setLayoutParams(params);

            // reorder display panel
            int indexOfChild = indexOfChild(displayPanel);
            // Side by side without displayMoved, the display goes to index 1, right of the
            // buttons; stacked, or when displayMoved is set, it goes to index 0, top or left.
            int requiredIndex = sideBySide && !displayMoved ? 1 : 0;

            if (indexOfChild != requiredIndex) {
                removeView(displayPanel);
                addView(displayPanel, requiredIndex);
            }

            // Forcing layout makes the display re-measure with the new params even if its own size
            // hints did not change.
            displayPanel.forceLayout();
        }

        // For the two orientation-bound layout types, the setting follows the device orientation,
        // inverted when split is on. E.g. landscape with split: isPortrait false flips to true, so
        // a LANDSCAPE setting becomes PORTRAIT and the calculator refreshes.
        if (settings.getLayoutType() == LayoutType.PORTRAIT || settings.getLayoutType() == LayoutType.LANDSCAPE) {
            boolean isPortrait = UiHelper.isPortrait();

            if (isSplitEnabled()) {
                isPortrait = !isPortrait;
            }

            boolean isPortrait2 = settings.getLayoutType() == LayoutType.PORTRAIT;

            if (isPortrait != isPortrait2) {
                settings.setLayoutType(isPortrait ? LayoutType.PORTRAIT : LayoutType.LANDSCAPE);

                calculator.refresh(true, false, false);
            }
        }
    }

    /**
     * Order matters: the cache is reset so onMeasure rescales, the panel is rebuilt before
     * applyBorderPadding sets its params, and orientation is applied after so the reorder sees the
     * new panel. The parent is also asked to lay out again, since this view's size may change.
     */
    public void relayoutAll() {
        resetSizeCache();

        // Window setup is redone only when the real fullscreen flag disagrees with the setting.
        if (isFullscreen() != UiHelper.isFullscreenEnabled()) {
            UiHelper.setupWindow(UiHelper.getActivity().getWindow());
        }

        rebuildButtonPanel();

        if (displayPanel != null) {
            displayPanel.resetLayout();
            displayPanel.requestLayout();
        }

        applyBorderPadding();

        updateOrientation();
        applyStatusBarColor();

        ViewParent parent = getParent();

        if (parent != null) {
            parent.requestLayout();
        }

        requestLayout();

        setKeepScreenOn(settings.isKeepScreenOn());
    }

    @Override
    public void scheduleRelayout() {
        // Each call posts its own runnable, so relayoutAll runs after the current event or layout
        // pass, and calls are not merged.
        post(new Runnable() {

            @Override
            public void run() {
                relayoutAll();
            }
        });
    }

    /**
     * Scale goes back to 1 so preferred sizes are measured unscaled before applyScale computes the
     * new factors.
     */
    public void resetSizeCache() {
        UiHelper.setScale(this, 1.0f, 1.0f);

        // force recalculation
        measuredWidth = 0;
        measuredHeight = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point viewSize;

        // An exact width spec means the parent dictates the size, and the height spec's size is
        // taken with it; otherwise the full screen size, with or without fullscreen, is the
        // target.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewSize = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            viewSize = UiHelper.getScreenSize(UiHelper.isFullscreenEnabled());
        }

        // Rescaling, padding and panel layout run only when the target size changes, not on every
        // measure pass.
        if (viewSize.x != measuredWidth || viewSize.y != measuredHeight) {
            measuredWidth = viewSize.x;
            measuredHeight = viewSize.y;

            applyScale(viewSize);

            applyBorderPadding();
            buttonPanel.updateLayout();
        }

        // Children are measured by the superclass only after the padding and panel layout above
        // are updated.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Computes scale factors that fit the unscaled layout into maxSize; a null maxSize falls back
     * to the screen size. The scale is reset to 1 first so getPreferredSize reports the unscaled
     * panel.
     */
    private void applyScale(Point maxSize) {
        Theme theme = UiHelper.getTheme();

        if (maxSize == null) {
            maxSize = UiHelper.getScreenSize(UiHelper.isFullscreenEnabled());
        }

        UiHelper.setScale(this, 1.0f, 1.0f);

        Point buttonPanelSize = buttonPanel.getPreferredSize();
        PointF totalSize = new PointF(buttonPanelSize);
        int border = theme.getDimension("CALCULATOR_BORDER");

        // The border is counted on both sides of each axis, e.g. a 300x400 panel with border 10
        // totals 320x420.
        totalSize.x += border * 2;
        totalSize.y += border * 2;

        boolean sideBySide = isSplitEnabled();

        // Split mode is tested here rather than isSideBySide, so split in portrait also takes the
        // single-scale branch.
        if (!sideBySide) {
            // Stacked, the display height is added before dividing. E.g. 320x420 plus a display
            // height of 180 gives 320x600; on a 640x900 target that is scaleX 2.0 and scaleY 1.5,
            // so the axes stretch independently.
            displayPanel.measureDisplay();

            totalSize.y += displayPanel.getDisplayHeight();

            float scaleX = maxSize.x / totalSize.x;
            float scaleY = maxSize.y / totalSize.y;

            UiHelper.setScale(this, scaleX, scaleY);
        } else {
            float scale;

            // Split uses one scale from the width in portrait or from the height in landscape.
            if (UiHelper.isPortrait()) {
                scale = maxSize.x / totalSize.x;
            } else {
                scale = maxSize.y / totalSize.y;
            }

            float scaleX = scale;

            // For PORTRAIT and POCKET layouts the horizontal scale is capped so the buttons take
            // at most half the width. E.g. height 720 over total 480 gives 1.5, width 1280 times
            // 0.5 over total 500 gives 1.28, so scaleX is 1.28 and scaleY 1.5.
            if (settings.getLayoutType() == LayoutType.PORTRAIT || settings.getLayoutType() == LayoutType.POCKET) {
                scaleX = Math.min(scale, maxSize.x * 0.5f / totalSize.x);
            }

            UiHelper.setScale(this, scaleX, scale);
        }
    }

    /**
     * Paints the theme background and clears all three merge flags, so any request after a draw
     * can post again even if an earlier posted runnable has not run yet.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        UiHelper.getTheme().drawBackground(canvas, this);

        refreshQueued = false;
        displayRefreshQueued = false;
        rpnRefreshQueued = false;
    }

    @Override
    public FileOutputStream getStateFileOutputStream() throws FileNotFoundException {
        Context context = getContext();

        // MODE_PRIVATE replaces any previous file, and a FileNotFoundException goes to the caller.
        return context.openFileOutput(FILE_STATE, Context.MODE_PRIVATE);
    }

    @Override
    public FileInputStream getStateFileInputStream() {
        FileInputStream fis = null;

        try {
            Context context = getContext();

            fis = context.openFileInput(FILE_STATE);
        } catch (FileNotFoundException e) {
            // no previous state, ignore
        }

        return fis;
    }

    public void showLayoutDialog() {
        LayoutDialog d = new LayoutDialog();

        d.showDialog("layoutDialog");
    }

    public void showModeDialog() {
        ModeDialog d = new ModeDialog();

        d.showDialog("modeDialog");
    }

    public void openSettings() {
        Activity activity = UiHelper.getActivity();
        Intent i = new Intent(activity, SettingsActivity.class);

        activity.startActivity(i);
    }

    public void showThemeDialog() {
        ThemeDialog d = new ThemeDialog();

        d.showDialog("themeDialog");
    }

    /**
     * In every mode but EXPRESSION, the clipboard dialog is not shown while a value is being
     * edited.
     */
    public void showClipboardDialog() {
        if (calculator.getMode() != CalcMode.EXPRESSION && calculator.getState().isEditing()) {
            return;
        }

        ClipboardDialog d = new ClipboardDialog();

        d.showDialog("clipboardDialog");
    }

    public void openHelp() {
        Activity activity = UiHelper.getActivity();
        Intent i = new Intent(activity, HelpActivity.class);

        activity.startActivity(i);
    }

    public void showAboutDialog() {
        AboutDialog d = new AboutDialog();
        d.showDialog("aboutDialog");
    }

    @Override
    public int openResultHistory(List<HistoryEntry> entryList) {
        Activity activity = UiHelper.getActivity();
        Intent i = new Intent(activity, ResultHistoryActivity.class);

        i.putExtra("rhd.resultHistory", (ArrayList) entryList);
        i.putExtra("rhd.fseMode", calculator.getState().getFseMode().name());
        i.putExtra("rhd.nBase", calculator.getEngine().getNumberBase().name());

        activity.startActivity(i);

        return -1;
    }

    /**
     * The dialog is only shown; null is returned at once, so any chosen constant must reach the
     * calculator another way.
     */
    @Override
    public Constant showConstantDialog() {
        ConstantDialog d = new ConstantDialog();

        d.showDialog("constantDialog");

        return null;
    }

    /**
     * As with the constant dialog, null is returned straight away and the chosen value is not
     * returned here.
     */
    @Override
    public BigDecimal showConversionDialog() {
        ConversionDialog d = new ConversionDialog();

        d.showDialog("conversionDialog");

        return null;
    }

    @Override
    public boolean isMemoryAvailable() {
        return true;
    }

    @Override
    public void openMemoryStore() {
        Activity activity = UiHelper.getActivity();
        // The boolean extra selects store mode; openMemoryRecall passes false for recall.
        Intent i = new Intent(activity, MemoryActivity.class);

        i.putExtra("md.storeValue", true);
        i.putExtra("md.storeValue", true);

        activity.startActivity(i);
    }

    @Override
    public void openMemoryRecall() {
        Activity activity = UiHelper.getActivity();
        Intent i = new Intent(activity, MemoryActivity.class);

        i.putExtra("md.storeValue", false);

        activity.startActivity(i);
    }

    /**
     * The message argument is a localization key, not display text.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(Localizer.getString("title.error"));
        builder.setMessage(Localizer.getString(message));
        builder.setPositiveButton(Localizer.getString("dialog.okButton"), null);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Override
    public void showStateError(String messageId, Exception e) {
        // The text shown is the localized message, the state file name and the exception's own
        // message, separated by a space and a colon.
        String message = Localizer.getString(messageId) + " " + FILE_STATE + ": " + e.getMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(Localizer.getString("title.error"));
        builder.setMessage(message);
        builder.setPositiveButton(Localizer.getString("dialog.okButton"), null);
        builder.setCancelable(true);

        builder.create().show();
    }

    @Override
    public void showToast(String messageId, boolean longDuration) {
        Context context = UiHelper.getActivity();
        CharSequence text = Localizer.getString(messageId);
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        Toast.makeText(context, text, duration).show();
    }

    /**
     * Item ids 1 to 8 match the first cases of onMenuItemSelected; nothing is built when the
     * activity refuses menus.
     */
    @Override
    public void buildMainMenu() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (!activity.canShowMenu()) {
            return;
        }

        MenuBuilder menuBuilder = MenuBuilder.create(MenuBuilder.MenuType.MAIN);

        menuBuilder.addIconItem(1, R.drawable.ic_subtitles_black_24dp, "menu.mode", this);
        menuBuilder.addIconItem(2, R.drawable.ic_tablet_android_black_24dp, "menu.layout", this);
        menuBuilder.addIconItem(3, R.drawable.ic_style_black_24dp, "menu.theme", this);
        menuBuilder.addIconItem(4, R.drawable.ic_settings_black_24dp, "menu.settings", this);

        menuBuilder.addSeparator(true);
        menuBuilder.addIconItem(5, R.drawable.ic_content_copy_black_24dp, "menu.clipboard", this);

        menuBuilder.addSeparator(true);
        menuBuilder.addIconItem(6, R.drawable.ic_help_black_24dp, "menu.help", this);
        menuBuilder.addIconItem(7, R.drawable.ic_stars_black_24dp, "menu.about", this);

        // The upgrade item and its separator appear only in free or trial builds.
        if (LicenseChecker.isFreeVersion() || LicenseChecker.isTrialVersion()) {
            menuBuilder.addSeparator(true);
            menuBuilder.addIconItem(8, R.drawable.ic_flight_takeoff_black_24dp, "menu.upgrade", this);
        }

        // The menu is anchored to the button panel's menu button, so the panel must be built
        // first.
        ToggleButton mainButton = buttonPanel.getMenuButton();

        menuBuilder.show(mainButton);
    }

    @Override
    public void onMenuClosed() {
        // do nothing
    }

    @Override
    public boolean isExtraMenuEnabled() {
        return false;
    }

    /**
     * An FSE change keeps POLAR display and forces every other mode back to DECIMAL, e.g.
     * MIXED_NUMBER becomes DECIMAL.
     */
    private NumberDisplayMode getNDMOnFSEChange() {
        return state.getNumberDisplayMode() == NumberDisplayMode.POLAR ? NumberDisplayMode.POLAR : NumberDisplayMode.DECIMAL;
    }

    /**
     * Converts through the calculator and then asks the conversion button's checked handler, if it
     * has one, to sync the toggle state.
     */
    private void setAngleUnit(AngleUnit currentAngle, AngleUnit newAngle) {
        calculator.convertAngleUnit(currentAngle, newAngle);

        ToggleButton button = buttonPanel.getAngleUnitConversionButton();

        if (button.getCheckedHandler() != null) {
            button.getCheckedHandler().updateState();
        }
    }

    /**
     * The display mode and FSE mode are set together, with the display mode taken from
     * getNDMOnFSEChange.
     */
    private void setFSEMode(FseMode fseMode) {
        NumberDisplayMode ndm = getNDMOnFSEChange();

        calculator.setDisplayMode(ndm, fseMode);

        ToggleButton button = buttonPanel.getFSEButton();

        if (button.getCheckedHandler() != null) {
            button.getCheckedHandler().updateState();
        }
    }

    /**
     * Id ranges: 1 to 8 main menu, 101 to 106 angle conversions, 201 to 205 result formats, 301 to
     * 305 FSE modes, and 400 and above SI exponents. Any other id returns false.
     */
    @Override
    public boolean onMenuItemSelected(int itemId) {
        boolean processed = true;

        AppLog.debug("MenuItem:" + itemId);

        switch (itemId) {
            case 1: {
                showModeDialog();
                break;
            }
            case 2: {
                showLayoutDialog();
                break;
            }
            case 3: {
                showThemeDialog();
                break;
            }
            case 4: {
                openSettings();
                break;
            }
            case 5: {
                showClipboardDialog();
                break;
            }
            case 6: {
                openHelp();
                break;
            }
            case 7: {
                showAboutDialog();
                break;
            }
            case 8: {
                UiHelper.openUpgrade();
                break;
            }
            case 101: {
                setAngleUnit(AngleUnit.DEG, AngleUnit.RAD);
                break;
            }
            case 102: {
                setAngleUnit(AngleUnit.DEG, AngleUnit.GRAD);
                break;
            }
            case 103: {
                setAngleUnit(AngleUnit.RAD, AngleUnit.DEG);
                break;
            }
            case 104: {
                setAngleUnit(AngleUnit.RAD, AngleUnit.GRAD);
                break;
            }
            case 105: {
                setAngleUnit(AngleUnit.GRAD, AngleUnit.DEG);
                break;
            }
            case 106: {
                setAngleUnit(AngleUnit.GRAD, AngleUnit.RAD);
                break;
            }
            case 201: {
                // Result format items pass null as the FSE mode, so only the display mode is set.
                calculator.setDisplayMode(NumberDisplayMode.DECIMAL, null);
                break;
            }
            case 202: {
                calculator.setDisplayMode(NumberDisplayMode.EXPRESSION, null);
                break;
            }
            case 203: {
                calculator.setDisplayMode(NumberDisplayMode.MIXED_NUMBER, null);
                break;
            }
            case 204: {
                calculator.setDisplayMode(NumberDisplayMode.DMS, null);
                break;
            }
            case 205: {
                calculator.setDisplayMode(NumberDisplayMode.POLAR, null);
                break;
            }
            case 301: {
                setFSEMode(FseMode.NORM);
                break;
            }
            case 302: {
                setFSEMode(FseMode.FIX);
                break;
            }
            case 303: {
                setFSEMode(FseMode.SCI);
                break;
            }
            case 304: {
                setFSEMode(FseMode.ENG);
                break;
            }
            case 305: {
                setFSEMode(FseMode.ENG_SI);
                break;
            }
            default: {
                processed = false;

                // SI prefix items carry the exponent offset by 450
                if (itemId >= 400) {
                    // E.g. kilo is added as 3 + 450 = 453 and decoded as 453 − 450 = 3; yocto is
                    // 426, decoded as −24.
                    calculator.applySiExponent(itemId - 450);
                    processed = true;
                }

                break;
            }
        }

        return processed;
    }

    @Override
    public boolean isContextMenuEnabled() {
        return true;
    }

    /**
     * The DEG button may be null, and so may its handler, so both are checked before syncing.
     */
    @Override
    public void updateAngleUnitButton() {
        ToggleButton button = buttonPanel.getDEGButton();

        if (button != null && button.getCheckedHandler() != null) {
            button.getCheckedHandler().updateState();
        }
    }

    private void addDegMenu(MenuBuilder menuBuilder) {
        menuBuilder.addItem(101, "auMenu.degToRad", this);
        menuBuilder.addItem(102, "auMenu.degToGrad", this);
    }

    private void addRadMenu(MenuBuilder menuBuilder) {
        menuBuilder.addItem(103, "auMenu.radToDeg", this);
        menuBuilder.addItem(104, "auMenu.radToGrad", this);
    }

    private void addGradMenu(MenuBuilder menuBuilder) {
        menuBuilder.addItem(105, "auMenu.gradToDeg", this);
        menuBuilder.addItem(106, "auMenu.gradToRad", this);
    }

    /**
     * All six conversions are always listed; the ones starting from the current unit come first,
     * then a separator, e.g. RAD gives 103, 104, separator, 101, 102, 105, 106.
     */
    @Override
    public void buildAngleContextMenu() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (!activity.canShowMenu()) {
            return;
        }

        MenuBuilder menuBuilder = MenuBuilder.create(MenuBuilder.MenuType.CONTEXT);

        menuBuilder.setTitle("auMenu.title");

        AngleUnit au = calculator.getEngine().getAngleUnit();

        switch (au) {
            case DEG: {
                addDegMenu(menuBuilder);
                menuBuilder.addSeparator(true);
                addRadMenu(menuBuilder);
                addGradMenu(menuBuilder);
                break;
            }
            case RAD: {
                addRadMenu(menuBuilder);
                menuBuilder.addSeparator(true);
                addDegMenu(menuBuilder);
                addGradMenu(menuBuilder);
                break;
            }
            case GRAD: {
                addGradMenu(menuBuilder);
                menuBuilder.addSeparator(true);
                addDegMenu(menuBuilder);
                addRadMenu(menuBuilder);
                break;
            }
        }

        ToggleButton angleUnitConversionButton = buttonPanel.getAngleUnitConversionButton();

        menuBuilder.show(angleUnitConversionButton);
    }

    /**
     * Returns empty text when there is nothing to format or formatting fails. The width limit is
     * 75% of the view minus padding spaces at small text size, e.g. width 800, space 5 px and
     * padding 40 give 600 − 200 = 400.
     */
    private String formatResult(Number resultNumber, ConvertedValue resultAngle, NumberDisplayMode ndm, FseMode fseMode, int padding) {
        String text;

        if (resultNumber == null && resultAngle == null) {
            text = "";
        } else {
            int smallTextSize = UiHelper.getTextSize(android.R.attr.textAppearanceSmall);
            Paint textPaint = new Paint();

            textPaint.setTextSize(smallTextSize);

            int requiredWidth = (int) (getWidth() * 0.75 - padding * textPaint.measureText(" "));

            try {
                text = NumberFormatter.format(resultNumber, resultAngle, ndm, fseMode, requiredWidth);
            } catch (FormatException ignored) {
                text = "";
            }
        }

        return text;
    }

    /**
     * The same padding of 40 sets the formatting width and is passed to the localized label. The
     * item for the current display mode takes focus, marking it in the menu.
     */
    private void addResultFormatItem(MenuBuilder menuBuilder, int itemId, String textId, NumberDisplayMode ndm, Number resultNumber) {
        FseMode fseMode = state.getFseMode();
        NumberDisplayMode currentNDM = calculator.getCurrentDisplayMode();
        String text = formatResult(resultNumber, null, ndm, fseMode, 40);

        View itemView = menuBuilder.addItem(itemId, Localizer.getString(textId, 40, text), this);

        if (ndm == currentNDM) {
            itemView.requestFocus();
        }
    }

    @Override
    public void buildResultFormatMenu() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (!activity.canShowMenu()) {
            return;
        }

        MenuBuilder menuBuilder = MenuBuilder.create(MenuBuilder.MenuType.CONTEXT);

        menuBuilder.setTitle("rfMenu.title");

        Number resultNumber = calculator.getResult();
        CalcMode calcMode = calculator.getMode();

        // Classic and RPN results are simplified first, so the previews show the simplified value.
        if (calcMode == CalcMode.CLASSIC || calcMode == CalcMode.RPN) {
            NumberConverter converter = NumberConverter.getInstance();

            resultNumber = converter.simplify(resultNumber);
        }

        String fractionTextId = "rfMenu.fraction";

        addResultFormatItem(menuBuilder, 201, "rfMenu.decimal", NumberDisplayMode.DECIMAL, resultNumber);
        // Item 202 shares the EXPRESSION display mode, but its label reads as an expression only
        // in EXPRESSION mode and as a fraction otherwise.
        addResultFormatItem(menuBuilder, 202, calcMode == CalcMode.EXPRESSION ? "rfMenu.expression" : fractionTextId, NumberDisplayMode.EXPRESSION, resultNumber);
        addResultFormatItem(menuBuilder, 203, "rfMenu.mixedNumber", NumberDisplayMode.MIXED_NUMBER, resultNumber);

        // DMS is offered only for a real or missing result; polar is offered only in EXPRESSION
        // mode with complex numbers on.
        if (resultNumber == null || !resultNumber.isComplex()) {
            addResultFormatItem(menuBuilder, 204, "rfMenu.dms", NumberDisplayMode.DMS, resultNumber);
        }

        if (settings.isComplexEnabled() && calcMode == CalcMode.EXPRESSION) {
            addResultFormatItem(menuBuilder, 205, "rfMenu.polar", NumberDisplayMode.POLAR, resultNumber);
        }

        ToggleButton resultFormatButton = buttonPanel.getResultFormatButton();

        menuBuilder.show(resultFormatButton);
    }

    @Override
    public boolean isFormatMenuEnabled() {
        return true;
    }

    /**
     * A view that is not focusable in touch mode cannot take focus while in touch mode, so the
     * flag is turned on just for requestFocus and then off again, and the item does not grab focus
     * on later touches.
     */
    private void addFseItem(MenuBuilder menuBuilder, int itemId, String textId, NumberDisplayMode ndm, FseMode fseMode, Number resultDecimal, ConvertedValue resultAngle) {
        String text = formatResult(resultDecimal, resultAngle, ndm, fseMode, 30);
        View itemView = menuBuilder.addItem(itemId, Localizer.getString(textId, 30, text), this);
        FseMode currentFseMode = calculator.getCurrentFseMode();

        if (fseMode == currentFseMode) {
            itemView.setFocusableInTouchMode(true);
            itemView.requestFocus();
            itemView.setFocusableInTouchMode(false);
        }
    }

    /**
     * The result is converted to decimal for the previews. In polar display it becomes a polar
     * value in the current angle unit, and the number is nulled so formatResult formats only the
     * angle form. All five items share one display mode.
     */
    @Override
    public void buildFseMenu() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (!activity.canShowMenu()) {
            return;
        }

        NumberConverter converter = NumberConverter.getInstance();
        NumberDisplayMode ndm = getNDMOnFSEChange();
        Number resultNumber = calculator.getResult();
        ConvertedValue resultAngle = null;

        if (resultNumber != null) {
            resultNumber = converter.toDecimal(resultNumber);

            if (ndm == NumberDisplayMode.POLAR) {
                AngleUnit au = calculator.getEngine().getAngleUnit();

                resultAngle = converter.toPolar(converter.toDecimal(resultNumber), au);
                resultNumber = null;
            }
        }

        MenuBuilder menuBuilder = MenuBuilder.create(MenuBuilder.MenuType.CONTEXT);

        menuBuilder.setTitle("fseMenu.title");

        addFseItem(menuBuilder, 301, "fseMenu.normal", ndm, FseMode.NORM, resultNumber, resultAngle);
        addFseItem(menuBuilder, 302, "fseMenu.fixed", ndm, FseMode.FIX, resultNumber, resultAngle);
        addFseItem(menuBuilder, 303, "fseMenu.scientific", ndm, FseMode.SCI, resultNumber, resultAngle);
        addFseItem(menuBuilder, 304, "fseMenu.engineering", ndm, FseMode.ENG, resultNumber, resultAngle);
        addFseItem(menuBuilder, 305, "fseMenu.engineeringSI", ndm, FseMode.ENG_SI, resultNumber, resultAngle);

        ToggleButton fseButton = buttonPanel.getFSEButton();

        menuBuilder.show(fseButton);
    }

    /**
     * The label joins the localized reference, name and exponent prefix with inline tags, and the
     * item id is the exponent plus 450, e.g. −6 gives 444.
     */
    public void addExpSiItem(MenuBuilder menuBuilder, String prefixId, int expValue) {
        String text = "<b>" + Localizer.getString("siPrefix." + prefixId + ".reference") +
                "<n><tab:10><i>" + Localizer.getString("siPrefix." + prefixId + ".name") +
                "<n><tab:28>" + Localizer.getString("expSIMenu.expPrefix") + expValue;

        menuBuilder.addItem(expValue + 450, text, this);
    }

    /**
     * Sixteen items: ids 426 to 447 for negative exponents, a separator, then 453 to 474 for
     * positive ones, all decoded in onMenuItemSelected's default branch.
     */
    @Override
    public void buildExpSiMenu() {
        CalculatorActivity activity = UiHelper.getActivity();

        if (!activity.canShowMenu()) {
            return;
        }

        MenuBuilder menuBuilder = MenuBuilder.create(MenuBuilder.MenuType.CONTEXT);

        menuBuilder.setTitle("expSIMenu.title");

        addExpSiItem(menuBuilder, "yocto", -24);
        addExpSiItem(menuBuilder, "zepto", -21);
        addExpSiItem(menuBuilder, "atto", -18);
        addExpSiItem(menuBuilder, "femto", -15);
        addExpSiItem(menuBuilder, "pico", -12);
        addExpSiItem(menuBuilder, "nano", -9);
        addExpSiItem(menuBuilder, "micro", -6);
        addExpSiItem(menuBuilder, "mili", -3);

        menuBuilder.addSeparator(true);

        addExpSiItem(menuBuilder, "kilo", 3);
        addExpSiItem(menuBuilder, "mega", 6);
        addExpSiItem(menuBuilder, "giga", 9);
        addExpSiItem(menuBuilder, "tera", 12);
        addExpSiItem(menuBuilder, "peta", 15);
        addExpSiItem(menuBuilder, "exa", 18);
        addExpSiItem(menuBuilder, "zetta", 21);
        addExpSiItem(menuBuilder, "yotta", 24);

        ToggleButton expSiButton = buttonPanel.getExpSIButton();

        menuBuilder.show(expSiButton);
    }

    @Override
    public void moveFocusUp() {
        // The four focus moves are delegated straight to the display panel.
        displayPanel.moveFocusUp();
    }

    @Override
    public void moveFocusDown() {
        displayPanel.moveFocusDown();
    }

    @Override
    public void moveFocusLeft() {
        displayPanel.moveFocusLeft();
    }

    @Override
    public void moveFocusRight() {
        displayPanel.moveFocusRight();
    }

    /**
     * Walks the display nodes from the selected one, tracking each node's position, until one
     * accepts a next or previous selection. If no node accepts, the selection is reset to the
     * starting index.
     */
    @Override
    public void moveSelection(boolean forwardDirection) {
        DisplayStack resultStack = calculator.getEngine().getResultStack();
        int selection = resultStack.getSelection();
        DisplayNode selectedNode = (DisplayNode) resultStack.getSelectedNode();

        // With no selected node there is nothing to move from, so the method returns without
        // change.
        if (selectedNode == null) {
            return;
        }

        RectF boundingRect = selectedNode.getBounds();
        calculator.getEngine().getDisplayConfig().getFormat().getDecimalSeparator();
        // At selection 0 or 1 the starting node is not asked and the walk begins with its
        // successor.
        boolean skipFirst = selection == 0 || selection == 1;
        // Location starts at the selected node's top-left corner and is handed to each node's
        // select call.
        PointF location = new PointF(boundingRect.left, boundingRect.top);
        DisplayNode node = selectedNode;

        while (node != null) {
            if (skipFirst) {
                skipFirst = false;
            } else if (forwardDirection && node.selectNext(location) || !forwardDirection && node.selectPrevious(location)) {
                return;
            }

            // Each node's offset is added after it is tried, so the next node is tried at its own
            // position, e.g. a first node at (10, 20) with offset (30, 0) puts the next node at
            // (40, 20).
            location.x += node.getOffset().x;
            location.y += node.getOffset().y;

            node = node.getNext();
        }

        // Reached only when the walk ends without any node taking the selection.
        resultStack.clearSelection();
        resultStack.setSelection(selection);
    }

}
