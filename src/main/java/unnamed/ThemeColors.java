package unnamed;

/**
 * One colour theme of ColorThemes: its index and five ARGB colours. Stored as JSON by AppPreferences,
 * so the field names must stay.
 */
public class ThemeColors {

	private int index;
	private int mainColor;
	// a darker shade of the main colour
	private int darkColor;
	// the main colour at alpha 0x80
	private int halfColor;
	// a lighter shade of the main colour
	private int lightColor;
	// the main colour at alpha 0x60
	private int faintColor;

	public ThemeColors(int index, int mainColor, int darkColor, int halfColor, int lightColor,
			int faintColor) {
		this.index = index;
		this.mainColor = mainColor;
		this.darkColor = darkColor;
		this.halfColor = halfColor;
		this.lightColor = lightColor;
		this.faintColor = faintColor;
	}

	public int getIndex() {
		return index;
	}

	public int getMainColor() {
		return mainColor;
	}

	public int getPrimaryColor() {
		return mainColor;
	}

	public int getColor() {
		return mainColor;
	}

	public int getToolbarColor() {
		return mainColor;
	}

	public int getStatusBarColor() {
		return darkColor;
	}

	public int getPrimaryDarkColor() {
		return darkColor;
	}

	public int getPointerColor() {
		return darkColor;
	}

	public int getAccentColor() {
		return lightColor;
	}

	public int getAccent() {
		return lightColor;
	}

	public int getActiveColor() {
		return lightColor;
	}
}
