/*
 * Declares one operation that sets an orientation value, with a flag for whether to animate the
 * change.
 */
package com.zenvotec.crm.views;

public interface Rotatable {
    void setOrientation(int orientation, boolean animation);
}
