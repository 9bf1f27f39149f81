// Stand-in for the bottom-navigation library's click listener, which no registry here serves.
package com.irfaan008.irbottomnavigation;

public interface l {

    /** A tab other than the selected one was tapped. */
    void a(int index, String label);

    /** The centre button was tapped. */
    void b();

    /** The selected tab was tapped again. */
    void c(int index, String label);
}
