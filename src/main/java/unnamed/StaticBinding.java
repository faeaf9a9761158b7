/*
 * Base class that turns off all rebinding for layouts without variables. It passes zero local
 * fields to ViewDataBinding and makes executeBindings, invalidation and field-change handling do
 * nothing.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** A binding of a layout that has no variables, so there is nothing to observe or rebind. */
public abstract class StaticBinding extends ViewDataBinding {
    protected StaticBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // The root's tag is cleared before setRootTag marks the root as belonging to this binding.
        root.setTag(null);
        setRootTag(root);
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
