/*
 * Parcelable view state for PagerSlidingTabStrip that adds the selected tab position to the parent
 * view state.
 */
package cc.obnolia.viewpager;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int position;
    SavedState(Parcel in) {
        super(in);
        // Read after super(in), so values come off the parcel in the order writeToParcel wrote
        // them.
        position = in.readInt();
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The position goes after the parent state; the Parcel constructor depends on that order.
        dest.writeInt(position);
    }
}
