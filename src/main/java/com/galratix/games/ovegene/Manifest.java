/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time String constant.
 */
package com.galratix.games.ovegene;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.galratix.games.ovegene.permission.C2D_MESSAGE";
	}
}
