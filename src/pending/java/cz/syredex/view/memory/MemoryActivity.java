package cz.syredex.view.memory;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import android_os.MemorySerializer;
import android_os.Calculator;
import android_os.ImportDialog;
import android_os.CalculatorBase;
import android_os.Texts;
import android_os.Notifier;
import android_os.Dialogs;
import android_os.ExtendedCalculator;
import android_os.VariableValue;
import android_os.StringUnmasker;
import android_os.ClearMemoryListener;
import android_os.MemoryContent;
import android_os.StringDecoder;
import android_os.HelpViewer;
import android_os.LoadMemoryListener;
import android_os.CalculatorState;
import android_os.MemoryListFragment;
import android_os.ApplyMemoryListener;
import android_os.MemoryVariable;
import android_os.MemoryFormatException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syredex.AlternativeActivity;
import cz.syredex.pro.R;
import cz.syredex.utils.CalculatorMode;
import cz.syredex.view.valueEdit.VariableEditActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Memory management: viewing, clearing, importing and exporting of the calculator memory.
 */
public final class MemoryActivity extends AlternativeActivity {
	/** Memory to be loaded. */
	public MemoryContent memory;
	/** Permissions needed for import. */
	public static final String[] importPermissions =
		{StringDecoder.decode("")};
	/** Permissions needed for export. */
	public static final String[] exportPermissions =
		{StringUnmasker.unmask("")};
	
	/** Requests permission to import memory. */
	private void requestImportPermission() {
		if (checkPermissions(importPermissions, 103))
			startImportChooser();
	}
	
	/** Shows activity help. */
	private void showHelp() {
		HelpViewer h = new HelpViewer();
		h.show(StringUnmasker.unmask(""));
	}
	
	/** Refreshes the memory fragment. */
	public void refreshMemoryFragment() {
		final FragmentManager fm = getSupportFragmentManager();
		final MemoryListFragment mf = (MemoryListFragment)fm.findFragmentById(R.id.memory_fragment);
		mf.refresh();
	}
	
	/** Returns whether memory mode is active. */
	public boolean isMemoryMode() {
		final CalculatorBase cd = Calculator.getInstance();
		final CalculatorMode cm = cd.getMode();
		return (cm == CalculatorMode.MEMORY);
	}
	
	/**
	 * Shows confirmation dialog for loading of memory.
	 * @param deleteGrids Whether grids (if any) should be cleared first.
	 * @param deletePlots Whether plots (if any) should be cleared first.
	 * @param deleteVariables Whether variables (if any) should be cleared first.
	 */
	public void showConfirmDialog(final boolean deleteGrids, final boolean deletePlots,
		final boolean deleteVariables) {
		if (deleteGrids || deletePlots || deleteVariables) {
			final LoadMemoryListener p = new LoadMemoryListener(this, deleteGrids, deletePlots, deleteVariables);
			Dialogs.confirm(this, StringDecoder.decode(""), p);	
		}
	}
	
	/** Displays confirmation dialog to clear memory. */
	private void confirmClear() {
		final ClearMemoryListener action =  new ClearMemoryListener(this);
		Dialogs.confirm(this, StringDecoder.decode(""), action);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final CalculatorBase cd = Calculator.getInstance();
		final CalculatorMode cm = cd.getMode();
		if (cm == CalculatorMode.MEMORY) {
			menu.add(0, 3, 0, Texts.format(StringDecoder.decode(""),
				new Object[0]));
			menu.add(1, 2, 0, Texts.format(StringUnmasker.unmask(""), new Object[0]));
			menu.add(2, 1, 0, Texts.format(StringDecoder.decode(""), new Object[0]));
		} else
			menu.add(0, 0, 0, Texts.format(StringUnmasker.unmask(""), new Object[0]));
		return true;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkFinishing()) return;
		final String mt = isMemoryMode() ? StringDecoder.decode("") : StringUnmasker.unmask("");
		setTitle(Texts.format(mt, new Object[0]));
		setContentView(R.layout.activity_memory);
		if (savedInstanceState != null) {
			memory = (MemoryContent)savedInstanceState.getSerializable("");
		} else {
			final FragmentManager fm = getSupportFragmentManager();
			final FragmentTransaction ft = fm.beginTransaction();
			final MemoryListFragment mf = MemoryListFragment.newInstance();
			mf.setEditable(Calculator.getInstance().getMode() !=
				CalculatorMode.MEMORY);
			mf.setMemoryMode(isMemoryMode());
			ft.add(R.id.memory_fragment, mf);
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
				android.R.anim.fade_in, android.R.anim.fade_out);
			ft.commit();
			final String dm = getIntent().getStringExtra("");
			if (dm != null)
				mf.setDisplayMode(MemoryFragment.Mode.valueOf(dm));
		}
	}
	
	/**
	 * Applies memory to the current state of the application.
	 * @param deleteGrids Whether grids (if any) should be cleared first.
	 * @param deletePlots Whether plots (if any) should be cleared first.
	 * @param deleteVariables Whether variables (if any) should be cleared first.
	 * @param view View.
	 */
	public void applyMemory(final boolean deleteGrids, final boolean deletePlots,
		final boolean deleteVariables, final int view) {
		final Calculator cd = Calculator.getInstance();
		final CalculatorState c = cd.getState();
		c.applyMemory(memory, deleteGrids, deletePlots, deleteVariables, view);
		cd.setChanged(true);
		refreshMemoryFragment();
		Dialogs.showInfo(this, StringDecoder.decode(""), StringUnmasker.unmask(""));
	}
	
	/**
	 * Confirms application of the selected memory.
	 * @param deleteGrids Whether grids (if any) should be cleared first.
	 * @param deletePlots Whether plots (if any) should be cleared first.
	 * @param deleteVariables Whether variables (if any) should be cleared first.
	 * @param view View.
	 */
	public void confirmMemoryOperation(final boolean deleteGrids, final boolean deletePlots,
		final boolean deleteVariables, final int view) {
		if ((view == 0) || (view == 2)) {
			final ApplyMemoryListener action = new ApplyMemoryListener(
				this, deleteGrids, deletePlots, deleteVariables, view);
			Dialogs.confirm(this, StringUnmasker.unmask(""), action);
		} else
			applyMemory(deleteGrids, deletePlots, deleteVariables, view);
	}
	
	/** Writes memory to the URI.
	 * @param uri URI of the file.
	 */
	private void writeMemoryToUri(@NonNull final Uri uri) {
		final Calculator cd = Calculator.getInstance();
		final CalculatorState c = cd.getState();
		final MemorySerializer mio = new MemorySerializer();
		mio.setOption(System.getProperty(StringDecoder.decode("")));
		final String mis = mio.serialize(c.getMemory());
		final Notifier l = Calculator.getInstance().getNotifier();
		try {
			final OutputStream os = getContentResolver().openOutputStream(uri);
			if (os instanceof FileOutputStream)
				((FileOutputStream)os).getChannel().truncate(0);
			os.write(mis.getBytes());
			os.flush();
			os.close();
		} catch (final IOException er) {
			if (l != null)
				l.showError(Texts.format(StringUnmasker.unmask(""),
					new Object[] {er.getLocalizedMessage()}));
			return;
		}
		if (l != null)
			l.showMessage(StringDecoder.decode(""), Texts.format(
				StringUnmasker.unmask(""), new Object[0]));
	}
	
	/** Starts chooser of memory to import. */
	private void startImportChooser() {
		final Intent intent = new Intent(StringUnmasker.unmask(""));
		intent.setType("");
		startActivityForResult(Intent.createChooser(intent,
			Texts.format(StringDecoder.decode(""), new Object[0])), 101);
	}
	
	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (memory != null)
			outState.putSerializable("", memory);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			confirmClear();
			return true;
		case 1:
			showHelp();
			return true;
		case 2:
			requestImportPermission();
			return true;
		case 3:
			requestExportPermission();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/** Reads memory from the URI.
	 * @param uri URI of the file.
	 */
	private void readMemoryFromUri(@NonNull final Uri uri) {
		try {
			final InputStream is = getContentResolver().openInputStream(uri);
			final MemorySerializer mio = new MemorySerializer();
			memory = new MemoryContent();
			mio.deserialize(is, memory);
			is.close();
		} catch (final IOException er) {
			final String msg = Texts.format(StringUnmasker.unmask(""),
				new Object[] {er.getLocalizedMessage()});
			Dialogs.showError(this, msg);
			return;
		} catch (final MemoryFormatException ex) {
			Dialogs.showError(this, ex.getMessage());
			return;
		}
		new ImportDialog().show(StringDecoder.decode(""));
	}

	/** Starts activity to select where memory will be saved. */
	private void startExportChooser() {
		final Intent intent = new Intent(StringDecoder.decode(""));
		intent.addCategory(StringUnmasker.unmask(""));
		intent.setType("");
		startActivityForResult(intent, 102);
	}

	/** Requests permission needed for export. */
	private void requestExportPermission() {
		if (checkPermissions(exportPermissions, 104))
			startExportChooser();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK) return;

		if (requestCode == 1) {
			// Return of the variable change activity - detect variable kind and save new value
			final Calculator cd = Calculator.getInstance();
			final CalculatorState c = cd.getState();
			final VariableValue result = (VariableValue)intent.getSerializableExtra("");
			final int variableIndex = (Integer)intent.getSerializableExtra("");
			final String uid = (String)intent.getSerializableExtra("");
			final String variableName;
			if (variableIndex == -1)
				variableName = null;
			else
				variableName = c.getMemory().getVariable(variableIndex).getName();
			final int prec = intent.getIntExtra("", 0);
			@SuppressWarnings("unchecked") final List<String> symNames =
				(List<String>)intent.getSerializableExtra("");
			final String varName;
			if (!uid.isEmpty())
				varName = uid;
			else if ((variableIndex != -1) &&
				(c.getMemory().getVariable(variableIndex).getName().equals(""))) {
				varName = variableName;
			} else if (result == null)
				return;
			else if ((variableName == null) || (variableName.isEmpty()) ||
				(!Texts.isValidName(variableName))) {
				varName = c.getMemory().generateVariableName();
			} else
				varName = variableName;
			if (VariableEditActivity.isNewVariable(variableIndex)) {
				final MemoryVariable mv = c.getMemory().addVariable(varName, result, prec);
				if (prec != 0)
					setVariableNames(mv, symNames);
			} else {
				final MemoryVariable mv = c.getMemory().getVariable(variableIndex);
				mv.setValue(result);
				mv.setPrecision(prec);
				if (prec != 0)
					setVariableNames(mv, symNames);
				c.getMemory().storeVariable(mv, varName);
			}
			refreshDisplay();
			cd.setChanged(true);
			return;
		}
		if (requestCode == 101)
			readMemoryFromUri(intent.getData());
		else if (requestCode == 102)
			writeMemoryToUri(intent.getData());
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
		@NonNull final int[] grantResults) {
		if (requestCode == 103) {
			final boolean granted = (grantResults.length > 0) &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (granted)
				startImportChooser();
		} else if (requestCode == 104) {
			final boolean granted = (grantResults.length > 0) &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED);
			if (granted)
				startExportChooser();
		}
	}

	/**
	 * Sets variable names.
	 * @param variable Variable.
	 * @param symNames Variable names. May be null to leave all names empty.
	 */
	private void setVariableNames(@NonNull final MemoryVariable variable,
		@Nullable final List<String> symNames) {
		if (symNames == null)
			return;
		for (int i = 0; i < symNames.size(); i++)
			variable.setSymbolName(i, symNames.get(i));
	}

	/** Refreshes the calculator display. */
	public void refreshDisplay() {
		final CalculatorBase cd = Calculator.getInstance();
		if (cd.getMode() == CalculatorMode.MEMORY) {
			final ExtendedCalculator ed = (ExtendedCalculator)cd;
			ed.updateDisplay();
		}
	}
}
