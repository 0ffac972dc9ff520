// Stand-in for a type of Google Play services, which no registry here serves: the value that
// ds_2's callback receives. It holds nothing.
package com.google.android.gms.b;

public class dj {
}
