// Stand-in for Tapsell Plus's ad answer (ir.tapsell.plus.model.TapsellPlusAdModel).
package ir.tapsell.plus.model;

public class TapsellPlusAdModel {
    private String responseId;

    public String getResponseId() {
        // This is always null in this stub, because nothing sets responseId.
        return responseId;
    }
}
