/*
 * Edits a text parameter. The current value is preloaded into a single field, and OK stays enabled
 * only while that field is non-empty. OK sends the typed string to the base class's listener
 * before handing the click on. The class listens to its own field both for text changes and for
 * the keyboard Done action.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

public class NameEditDialogFragment extends BasePrefEditDialogFragment implements EditText.OnEditorActionListener, TextWatcher {

    private EditText editText;

    public NameEditDialogFragment() {
    }

    public static NameEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        NameEditDialogFragment fragment = new NameEditDialogFragment();
        // The stored value for this id must be a String or null, or the cast fails.
        args.putString("value", (String) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {

            editText = root.findViewById(R.id.value);
            editText.setText(getArguments().getString("value"));
            editText.setOnEditorActionListener(this);
            editText.addTextChangedListener(this);
            // setText ran before the watcher was added, so the initial enabled state has to be set
            // here rather than by afterTextChanged.
            button.setEnabled(editText.getText().length() > 0);
        }
        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_name;
    }

    @Override
    public void onClick(View v) {
        String value = editText.getText().toString();
        if (listener != null) {
            listener.onChangedValue(id, value);
        }
        super.onClick(v);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard Done action acts like pressing OK, when it is enabled; returning false leaves
        // the default IME handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE && button.isEnabled()) {
            button.performClick();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field disables OK, and typing one character enables it again.
        button.setEnabled(s.length() > 0);
    }
}
