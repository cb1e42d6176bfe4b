// Stand-in for Tapsell Plus's banner sizes (ir.tapsell.plus.TapsellPlusBannerType).
package ir.tapsell.plus;

public enum TapsellPlusBannerType {
    /**
     * Tapsell Plus has further banner sizes; only this one exists here.
     */
    BANNER_320x50
}
