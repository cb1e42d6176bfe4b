// Stand-in for Tapsell Plus's ad show listener (ir.tapsell.plus.AdShowListener).
package ir.tapsell.plus;

public abstract class AdShowListener {
    public void onError(String message) {
    }
}
