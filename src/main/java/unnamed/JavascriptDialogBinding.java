/*
 * Binding for a layout with no variables that exposes the field holding the script.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.galrerel.webeditor.R;

/** The binding of dialog_javascript: the field that holds the script to run. */
public final class JavascriptDialogBinding extends StaticBinding {
    public final EditText script;

    public JavascriptDialogBinding(DataBindingComponent component, View root) {
        // Two view slots are mapped, and slot 1 holds the EditText.
        this(component, root, mapBindings(component, root, 2, null, null));
    }

    private JavascriptDialogBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root);
        this.script = (EditText) bindings[1];
        // The view's tag is cleared after binding.
        script.setTag(null);
    }

    public static JavascriptDialogBinding inflate(LayoutInflater inflater) {
        // The view is inflated without a parent, so the dialog places the root itself.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_javascript, null, false);
    }
}
