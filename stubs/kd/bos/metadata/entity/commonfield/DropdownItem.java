// Stand-in of the form platform: one item of a toolbar item's dropdown menu.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.Element;
import kd.bos.upload.UploadOption;

/**
 * Plain holder of a dropdown menu item's texts, flags, upload options and index; the
 * seven-argument constructor sets only its seven string fields.
 */
public class DropdownItem extends Element {
	private String key;
	private String title;
	private String subTitle;
	private String operationKey;
	private String background;
	private String lock;
	private String visible;
	private String imageKey;
	/**
	 * These boxed flags stay null until set, unlike uploadable, a primitive that starts false.
	 */
	private Boolean isSwitch;
	private Boolean isMerge;
	private Boolean isTheme;
	private boolean uploadable;
	private UploadOption uploadConfig;
	private int index;

	public DropdownItem() {
	}

	public DropdownItem(String key, String title, String subTitle, String operationKey, String background,
			String lock, String visible) {
		this.key = key;
		this.title = title;
		this.subTitle = subTitle;
		this.operationKey = operationKey;
		this.background = background;
		this.lock = lock;
		this.visible = visible;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public String getBackground() {
		return background;
	}

	public String getLock() {
		return lock;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public Boolean getIsSwitch() {
		return isSwitch;
	}

	public void setIsSwitch(Boolean isSwitch) {
		this.isSwitch = isSwitch;
	}

	public Boolean getIsMerge() {
		return isMerge;
	}

	public void setIsMerge(Boolean isMerge) {
		this.isMerge = isMerge;
	}

	public Boolean getIsTheme() {
		return isTheme;
	}

	public void setIsTheme(Boolean isTheme) {
		this.isTheme = isTheme;
	}

	public boolean isUploadable() {
		return uploadable;
	}

	/** A null value counts as false. */
	public void setUploadable(Boolean uploadable) {
		this.uploadable = Boolean.TRUE.equals(uploadable);
	}

	public UploadOption getUploadConfig() {
		return uploadConfig;
	}

	public void setUploadConfig(UploadOption uploadConfig) {
		this.uploadConfig = uploadConfig;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
