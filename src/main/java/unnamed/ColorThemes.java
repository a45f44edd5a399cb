/*
 * Provides eight fixed colour themes, each factory returning a new ThemeColors built from an
 * integer index and five colour int values.
 */
package unnamed;

public class ColorThemes {

	/**
	 * Indices run from 0 here to 7 in eighthTheme, following the order of the factory methods;
	 * every call creates a fresh object, so callers never share a theme instance.
	 */
	public static ThemeColors defaultTheme() {
		return new ThemeColors(0,
				0xFF5AC7DA,
				0xFF48BDD1,
				0x805AC7DA,
				0xFF65DCF1,
				0x605AC7DA);
	}

	public static ThemeColors secondTheme() {
		return new ThemeColors(1,
				0xFFEE5A8D,
				0xFFDE4A7D,
				0x80EE5A8D,
				0xFFF5699A,
				0x60EE5A8D);
	}

	public static ThemeColors thirdTheme() {
		return new ThemeColors(2,
				0xFFA07CB7,
				0xFF926AAB,
				0x80A07CB7,
				0xFFD0A1ED,
				0x60A07CB7);
	}

	public static ThemeColors fourthTheme() {
		return new ThemeColors(3,
				0xFFF27A39,
				0xFFE07034,
				0x80F27A39,
				0xFFFA945C,
				0x60F27A39);
	}

	public static ThemeColors fifthTheme() {
		return new ThemeColors(4,
				0xFF77C26D,
				0xFF66B15C,
				0x8077C26D,
				0xFF90E984,
				0x6077C26D);
	}

	public static ThemeColors sixthTheme() {
		return new ThemeColors(5,
				0xFF549CD4,
				0xFF468EC5,
				0x80549CD4,
				0xFF67B5F2,
				0x60549CD4);
	}

	public static ThemeColors seventhTheme() {
		return new ThemeColors(6,
				0xFFD73E56,
				0xFFC93A50,
				0x80D73E56,
				0xFFF24F69,
				0x60D73E56);
	}

	public static ThemeColors eighthTheme() {
		return new ThemeColors(7,
				0xFFF4364C,
				0xFFE33146,
				0x80D73E56,
				0xFFF24F69,
				0x60D73E56);
	}

}
