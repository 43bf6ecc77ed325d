/*
 * Holds one permission name string as a nested constant.
 */
package lsrc.mv.maldivespenalcode;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "lsrc.mv.maldivespenalcode.permission.C2D_MESSAGE";
	}
}
