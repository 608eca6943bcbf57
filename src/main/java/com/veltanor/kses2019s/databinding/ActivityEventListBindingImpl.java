/*
 * Concrete binding for activity_event_list. The public constructor walks the inflated tree once,
 * putting the root at index 0 and each id-tagged view at the index given in sViewsWithIds, then
 * hands those slots to the base constructor. No expressions are bound, so the dirty flags only
 * record whether a rebind is pending: invalidateAll sets a flag and requests a rebind, and
 * executeBindings clears it. The event variable is stored, but executeBindings never reads it.
 */
package com.veltanor.kses2019s.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.veltanor.kses2019f.CustomEditText;
import com.veltanor.kses2019f.CustomImgView;
import com.veltanor.kses2019f.CustomSpiner;
import com.veltanor.kses2019f.CustomView;
import com.veltanor.kses2019f.EventListActivity;
import com.veltanor.kses2019s.R;

public class ActivityEventListBindingImpl extends ActivityEventListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 belongs to the root, so the
        // indices run from 1 to 8 and mapBindings is asked for 9 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.event_close, 1);
        sViewsWithIds.put(R.id.list_spinner, 2);
        sViewsWithIds.put(R.id.event_editText, 3);
        sViewsWithIds.put(R.id.list_content, 4);
        sViewsWithIds.put(R.id.event_2020f, 5);
        sViewsWithIds.put(R.id.event_2020s, 6);
        sViewsWithIds.put(R.id.event_2019f, 7);
        sViewsWithIds.put(R.id.event_2019, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityEventListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityEventListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts take slots in the order the base constructor declares its parameters, not in
        // slot order. For example, slot 8 (event_2019) comes first and slot 1 (event_close) fifth.
        // Reordering either side pairs views with the wrong fields or throws ClassCastException.
        super(bindingComponent, root, 0
            , (com.veltanor.kses2019f.CustomView) bindings[8]
            , (com.veltanor.kses2019f.CustomView) bindings[7]
            , (com.veltanor.kses2019f.CustomView) bindings[5]
            , (com.veltanor.kses2019f.CustomView) bindings[6]
            , (com.veltanor.kses2019f.CustomImgView) bindings[1]
            , (com.veltanor.kses2019f.CustomEditText) bindings[3]
            , (com.veltanor.kses2019f.CustomView) bindings[4]
            , (com.veltanor.kses2019f.CustomSpiner) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag that was used while mapping the root. setRootTag then records this
        // binding on the root so later bind calls can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // resets it to 0.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout does not declare, so generic callers can tell that the
        // variable was not accepted.
        boolean variableSet = true;
        // variable id 1 is the "event" binding variable
        if (1 == variableId) {
            setEvent((com.veltanor.kses2019f.EventListActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEvent(@Nullable com.veltanor.kses2019f.EventListActivity Event) {
        // Only stores the reference. No dirty flag is set and no rebind is requested, because
        // executeBindings has no expression that uses it.
        this.mEvent = Event;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the base was given a local field count of 0), so no
        // change notification can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags under the lock is the whole pass, since there are no bound
            // expressions and so no view updates to make.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
