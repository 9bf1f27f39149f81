// Stand-in for the bottom-navigation library's click listener, which no registry here serves.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    /** A tab other than the selected one was tapped. */
    void onItemClick(int itemIndex, String itemName);

    /** The centre button was tapped. */
    void onCentreButtonClick();

    /** The selected tab was tapped again. */
    void onItemReselected(int itemIndex, String itemName);
}
