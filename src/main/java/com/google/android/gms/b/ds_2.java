/*
 * Declares one method, a, which takes a dj value and a boolean flag.
 */
package com.google.android.gms.b;

public interface ds_2 {

    public void a(dj value,
                  boolean flag);
}
