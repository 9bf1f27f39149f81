// Stand-in for the bottom-navigation library's tab item (label and icon), which no registry
// here serves; written from the app's calls only.
package com.irfaan008.irbottomnavigation;

public class k {

    final String label;
    final int icon;

    public k(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }
}
