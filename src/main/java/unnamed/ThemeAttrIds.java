/*
 * Exposes a public static array of four resource ids.
 */
package unnamed;

public abstract class ThemeAttrIds {
	// Resource ids
	public static final int[] ids = new int[]{
			2130771968,
			2130771969,
			2130771970,
			2130771971
	};
}
