// Stand-in for the bottom-navigation library's tab item (label and icon), which no registry
// here serves; written from the app's calls only.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    final String label;
    final int icon;

    public SpaceItem(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }
}
