// Stand-in for Calligraphy 2 (uk.co.chrisjenx.calligraphy.CalligraphyConfig): the default font path and the view attribute that names a font.
package uk.co.chrisjenx.calligraphy;

public class CalligraphyConfig {
    private static CalligraphyConfig instance;

    private final String fontPath;
    private final int attrId;

    private CalligraphyConfig(Builder builder) {
        fontPath = builder.fontAssetPath;
        attrId = builder.attrId;
    }

    /** Sets the config that inflation reads from then on. */
    public static void initDefault(CalligraphyConfig calligraphyConfig) {
        instance = calligraphyConfig;
    }

    static CalligraphyConfig get() {
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    String getFontPath() {
        return fontPath;
    }

    int getAttrId() {
        return attrId;
    }

    public static class Builder {
        public static final int INVALID_ATTR_ID = -1;

        private String fontAssetPath;
        private int attrId = INVALID_ATTR_ID;

        /** The font (a path in assets) given to every TextView that names none. */
        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            fontAssetPath = defaultFontAssetPath;
            return this;
        }

        /** The attribute (e.g. R.attr.fontPath) a view, its style or the theme uses to name its font. */
        public Builder setFontAttrId(int fontAssetAttrId) {
            attrId = fontAssetAttrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
