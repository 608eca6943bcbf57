// Stand-in for android.viewbinding.ViewBinding (the viewbinding artifact), which
// android.databinding.ViewDataBinding implements and which no Maven repository serves in the
// version it names: the one member the binding classes implement.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
