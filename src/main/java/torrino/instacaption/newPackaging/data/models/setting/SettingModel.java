/*
 * Holds one settings row's label, description and kind, set and read back through its accessors.
 */
package torrino.instacaption.newPackaging.data.models.setting;

/**
 * One row of the settings list. Type 1 is a section title, 2 a plain item, 3 an item with a
 * description and 5 the language item.
 */
public class SettingModel {
	private String lable;
	private String description;
	/**
	 * Stays 0, which matches none of the row kinds, until setType is called.
	 */
	private int type;

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
