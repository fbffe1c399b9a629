/*
 * Two-method callback that signals success or failure; neither method carries a value of type T.
 */
package com.zenvotec.crm.tools;

public interface CallBack<T> {
    void onResult();
    void onError();
}
