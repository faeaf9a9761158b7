/*
 * Connects this module's three layouts to their generated binding classes for the data binding
 * runtime. A static table gives each layout resource a code from 1 to 3. getDataBinder checks that
 * the root view's tag matches that layout and then builds the matching binding. getLayoutId maps a
 * tag string back to its layout resource. collectDependencies adds the base adapters mapper to the
 * set of mappers that are consulted.
 */
package com.galrerel.webeditor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.AboutBinding;
import unnamed.BrowserBinding;
import unnamed.JavascriptDialogBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a key it does not hold, so 0 means "not one of these
     * layouts". Every branch in getDataBinder relies on the codes being greater than 0.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(R.layout.activity_about, 1);
        layoutIds.put(R.layout.activity_main, 2);
        layoutIds.put(R.layout.dialog_javascript, 3);
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        // Example: a dialog_javascript layout gives code 3, so its root tag must be exactly
        // "layout/dialog_javascript_0". Any other tag throws IllegalArgumentException. A layout
        // outside the table skips every branch and returns null.
        int layoutType = layoutIds.get(i);
        if (layoutType > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (layoutType != 1) {
                if (layoutType != 2) {
                    if (layoutType == 3) {
                        if ("layout/dialog_javascript_0".equals(tag)) {
                            return new JavascriptDialogBinding(component, view);
                        }
                        throw new IllegalArgumentException("The tag for dialog_javascript is invalid. Received: " + tag);
                    }
                } else if ("layout/activity_main_0".equals(tag)) {
                    return new BrowserBinding(component, view);
                } else {
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
            } else if ("layout/activity_about_0".equals(tag)) {
                return new AboutBinding(component, view);
            } else {
                throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
            }
        }
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int i) {
        // The array form never returns a binding here. It returns null unless the layout is in the
        // table and the first view has no tag, and in that case it throws.
        if (views == null || views.length == 0 || layoutIds.get(i) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * A null tag and an unknown tag both give 0, which matches the "not found" value used by
     * layoutIds.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_about_0":
                return R.layout.activity_about;
            case "layout/activity_main_0":
                return R.layout.activity_main;
            case "layout/dialog_javascript_0":
                return R.layout.dialog_javascript;
            default:
                return 0;
        }
    }

    /** The ids of the binding variables; BrowserBinding notifies 1, 2 and 3. */
    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "chromeClient";
            case 2:
                return "viewModel";
            case 3:
                return "webClient";
            default:
                return null;
        }
    }
}
