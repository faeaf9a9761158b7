package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galrerel.webeditor.R;

/** The binding of dialog_javascript: the field that holds the script to run. */
public final class JavascriptDialogBinding extends ViewDataBinding {
    public final EditText script;

    public JavascriptDialogBinding(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 2, null, null));
    }

    private JavascriptDialogBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);
        this.script = (EditText) bindings[1];
        root.setTag(null);
        setRootTag(root);
        script.setTag(null);
    }

    public static JavascriptDialogBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_javascript, null, false);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
