/*
 * Holds an update-check reply that Gson builds from JSON, matching each key in a @SerializedName
 * annotation to the private field under it. Gson writes the fields directly, so the getters and
 * setters only read and overwrite values that were already parsed.
 */
package torrino.instacaption.newPackaging.data.models.update;

import com.google.gson.annotations.SerializedName;

public class UdpateResponse {

    @SerializedName("playstorePackage")
    private boolean playstorePackage;
    @SerializedName("message")
    private String message;
    @SerializedName("isExpired")
    private boolean isExpired;
    @SerializedName("isUpdate")
    private boolean isUpdate;

    @SerializedName("status")
    private String status;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public boolean isPlaystorePackage() {
        return playstorePackage;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlaystorePackage(boolean playstorePackage) {
        this.playstorePackage = playstorePackage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The parameter is named update, so no this. prefix is needed to reach the isUpdate field.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
