/*
 * Callback that tells the listener whether VView is drawing in landscape.
 */
package com.melvirix;

interface ViewListener {
    void showView(boolean t);
}
