package cz.syredex.view.valueEdit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import android_os.DecimalPrecisionChangedRequest;
import android_os.Editor;
import android_os.EditorHost;
import android_os.EncodedKeys;
import android_os.EncodedStrings;
import android_os.FragmentRefreshTask;
import android_os.Localization;
import android_os.ValueEditFragment;
import android_os.ValueEditor;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syredex.AlternativeActivity;
import cz.syredex.pro.R;

public class ValueEditActivity extends AlternativeActivity implements EditorHost {

    public ValueEditor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldSkipCreate()) {
            return;
        }
        setContentView(R.layout.activity_value_edit);
        editor = new ValueEditor();
        initFragment(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                DecimalPrecisionChangedRequest request
                        = (DecimalPrecisionChangedRequest)
                        data.getSerializableExtra(EncodedKeys.decode(""));
                boolean global = (Boolean) data.getSerializableExtra(EncodedStrings.decode(""));
                editor.applyDecimalPrecision(request, global);
                final ValueEditFragment valueEditFragment = getValueEditFragment();
                if (valueEditFragment != null) {
                    // Refresh the fragment later, on the next pass of the message loop.
                    new Handler().post(new FragmentRefreshTask(this, valueEditFragment));
                }
                break;
        }
    }

    public void initFragment(Bundle savedInstanceState) {
        setTitle(getActivityTitle());
        if (savedInstanceState != null) {
            return;
        }
        ValueEditFragment valueEditFragment = ValueEditFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.value_edit_fragment, valueEditFragment);
        ft.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        ft.commit();

        Intent intent = getIntent();
        DecimalPrecisionChangedRequest variable = (DecimalPrecisionChangedRequest)
                intent.getSerializableExtra("");
        valueEditFragment.setValue(variable);
    }

    @Override
    public void onBackPressed() {
        boolean canGoBack = getValueEditFragment().canGoBack();
        if (canGoBack) {
            super.onBackPressed();
        }
    }

    @Override
    public Editor getEditor() {
        return editor;
    }

    private String getActivityTitle() {
        return Localization.getString(
                EncodedStrings.decode(""), new Object[0]);
    }

    private ValueEditFragment getValueEditFragment() {
        return (ValueEditFragment) getSupportFragmentManager()
                .findFragmentById(R.id.value_edit_fragment);
    }
}
