/*
 * Declares the data-binding class for the activity_event_list layout. It holds final references to
 * eight custom views from that layout and one bindable EventListActivity variable. Its static
 * factories either inflate the layout or wrap a view that is already inflated. A subclass supplies
 * the views through the protected constructor and implements setEvent. The default-component
 * overloads forward to the deprecated overloads that take an explicit component.
 */
package com.veltanor.kses2019s.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanor.kses2019f.CustomEditText;
import com.veltanor.kses2019f.CustomImgView;
import com.veltanor.kses2019f.CustomSpiner;
import com.veltanor.kses2019f.CustomView;
import com.veltanor.kses2019f.EventListActivity;
import com.veltanor.kses2019s.R;

public abstract class ActivityEventListBinding extends ViewDataBinding {
  @NonNull
  public final CustomView event2019;

  @NonNull
  public final CustomView event2019f;

  @NonNull
  public final CustomView event2020f;

  @NonNull
  public final CustomView event2020s;

  @NonNull
  public final CustomImgView eventClose;

  @NonNull
  public final CustomEditText eventEditText;

  @NonNull
  public final CustomView listContent;

  @NonNull
  public final CustomSpiner listSpinner;

  /**
   * Backing field for the "event" variable. setEvent in the subclass writes it, and it stays null
   * until setEvent or setVariable is called.
   */
  @Bindable
  protected EventListActivity mEvent;

  /**
   * Called by the subclass with views already located in the layout. _localFieldCount is the
   * number of observable fields the binding tracks, and it is passed straight to ViewDataBinding.
   */
  protected ActivityEventListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomView event2019, CustomView event2019f, CustomView event2020f, CustomView event2020s,
      CustomImgView eventClose, CustomEditText eventEditText, CustomView listContent,
      CustomSpiner listSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.event2019 = event2019;
    this.event2019f = event2019f;
    this.event2020f = event2020f;
    this.event2020s = event2020s;
    this.eventClose = eventClose;
    this.eventEditText = eventEditText;
    this.listContent = listContent;
    this.listSpinner = listSpinner;
  }

  public abstract void setEvent(@Nullable EventListActivity event);

  @Nullable
  public EventListActivity getEvent() {
    return mEvent;
  }

  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil, which is null unless the app set
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_event_list and builds its binding in one step. root and attachToRoot have
    // LayoutInflater's meaning, so with attachToRoot false the root only supplies layout
    // parameters.
    return ViewDataBinding.<ActivityEventListBinding>inflateInternal(inflater, R.layout.activity_event_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root view has no container layout
    // parameters until the caller adds it somewhere.
    return ViewDataBinding.<ActivityEventListBinding>inflateInternal(inflater, R.layout.activity_event_list, null, false, component);
  }

  public static ActivityEventListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEventListBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for a view inflated from activity_event_list. The cast assumes
    // that layout, so views from another layout must not be passed.
    return (ActivityEventListBinding)bind(component, view, R.layout.activity_event_list);
  }
}
