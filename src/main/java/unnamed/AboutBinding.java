/*
 * Binds a layout that has no variables over its root, mapping one view slot and keeping none of
 * the views as fields.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The binding of activity_about: its buttons call the activity through android:onClick. */
public final class AboutBinding extends StaticBinding {
    public AboutBinding(DataBindingComponent component, View root) {
        super(component, root);
        mapBindings(component, root, 1, null, null);
    }
}
