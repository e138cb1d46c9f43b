package cz.syredex.view.memory;

import android.content.Intent;
import android.os.Bundle;

import android_os.Messages;
import android_os.VariableEditFragment;
import android_os.VariableEditor;
import android_os.VariableEditHost;
import android_os.TitleStrings;
import android_os.VariableController;
import android_os.VariableValue;
import android_os.DefaultStrings;

import cz.syredex.AlternativeActivity;
import cz.syredex.pro.R;

/**
 * Activity with <code>VariableEditFragment</code>.
 * It is called with the variable index, name and value as intent extras on
 * creation.
 */
public final class VariableEditActivity extends AlternativeActivity implements
        VariableEditHost {

    /**
     * Request code for the variable chooser.
     */
    public static final int VARIABLE_EDIT_REQUEST = 1;

    /**
     * Index of the edited variable, -1 if none.
     */
    private int variableIndex = -1;

    /**
     * The variable controller.
     */
    private VariableEditor variableEditor;

    /**
     * Obtain the fragment.
     *
     * @return the variable edit fragment
     */
    public VariableEditFragment getVariableEditFragment() {
        return (VariableEditFragment) getSupportFragmentManager()
                .findFragmentById(R.id.variable_edit_fragment);
    }

    /**
     * Fill the fragment.
     *
     * @param savedInstanceState bundle with saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (I()) return;
        setContentView(R.layout.activity_variable_edit);
        variableEditor = new VariableEditor();
        Intent i = getIntent();
        variableIndex =
                i.getIntExtra("ved.variableIndex", -1);
        String s =
                i.getStringExtra("ved.variableName");
        setTitle(buildTitle(variableIndex,s));
        if (savedInstanceState != null) {
            return;
        }
        VariableEditFragment f = VariableEditFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.variable_edit_fragment, f)
                .setCustomAnimations(
                        android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .commit();
        f.setVariableIndex(variableIndex);
        f.setVariableName(s);
        f.setVariableValue((VariableValue)
                i.getSerializableExtra("ved.variableValue"));
    }

    /**
     * Build title.
     *
     * @param index index
     * @param name  name
     * @return the title
     */
    private String buildTitle(int index, String name) {
        String title;
        if (index == -1) {
            title = Messages.format(TitleStrings.get(""), new Object[0]);
        } else if (name.equals("")) {
            title = Messages.format(DefaultStrings.get(""), new Object[0]);
        } else {
            if (Messages.isValidName(name)) {
                title = Messages.format(TitleStrings.get(""), new Object[]{name});
            } else {
                title = Messages.format(DefaultStrings.get(""), new Object[0]);
            }
        }
        return title;
    }

    /**
     * ignore the back pressed command according
     * to the fragment.
     */
    @Override
    public void onBackPressed() {
        if (getVariableEditFragment().canClose()) {
            super.onBackPressed();
        }
    }

    /**
     * Return the data according to the data
     * from variable chooser.
     *
     * @param requestCode the request code
     * @param resultCode with OK if something has been chosen
     * @param data       with the variable chosen
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == VARIABLE_EDIT_REQUEST) {
            VariableValue v = (VariableValue) data
                    .getSerializableExtra("MA_RESULT");
            variableEditor.setValue(v, false);
        }
    }

    /**
     * @return the variableController
     */
    @Override
    public VariableController getVariableController() {
        return variableEditor;
    }

}
