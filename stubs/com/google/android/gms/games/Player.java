/* Stand-in for a Play Games player: an empty type. */
package com.google.android.gms.games;

public interface Player {
}
