/*
 * Base for the preference-edit dialogs. It puts each subclass's layout inside a shared frame that
 * holds the title and a confirm button. The arguments carry the title and the parameter id, which
 * onCreateView reads back into fields. Subclasses supply getLayoutId, enable the button when
 * ready, and override onClick to act on confirm. Results go to OnDialogResultListener.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

import java.util.Locale;

public abstract class BasePrefEditDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    static final String TITLE = "title";
    static final String VALUE = "value";
    private static final String ID = "ID";
    int id;
    Button button;
    OnDialogResultListener listener;

    protected abstract int getLayoutId();

    /**
     * Resolves the label and id through ParamAdapter. The overload below takes both as given.
     */
    static Bundle getBaseArgs(int id) {
        Bundle args = new Bundle();
        args.putString(TITLE, ParametersFragment.ParamAdapter.getLabel(id));
        args.putInt(ID, ParametersFragment.ParamAdapter.getId(id));
        return args;
    }

    static Bundle getBaseArgs(int id, String title) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putInt(ID, id);
        return args;
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pref_base, container, false);
        String title = getArguments().getString(TITLE);
        id = getArguments().getInt(ID);
        button = v.findViewById(R.id.button);
        button.setOnClickListener(this);
        // Starts disabled, and each subclass enables it when it is ready.
        button.setEnabled(false);
        if (title != null)
            getDialog().setTitle(title.toUpperCase(Locale.getDefault()));
        // The placeholder view named base is swapped for the subclass layout at the same child
        // index, so the order of the frame is kept. The margins 30, 20, 30, 10 are in pixels.
        ViewGroup baseLayout = v.findViewById(R.id.base);
        ViewGroup parent = (ViewGroup) baseLayout.getParent();
        int index = parent.indexOfChild(baseLayout);
        View layout = inflater.inflate(getLayoutId(), container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 20, 30, 10);
        parent.removeView(baseLayout);
        parent.addView(layout, index, params);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The default confirm only closes the dialog.
        dismiss();
    }

    public interface OnDialogResultListener {
        void onChangedValue(int id, Object value);
    }
}
