package com.belrazo.binder.widget.uitableview.model;

/**
 * The model of one table row. Every setter marks the row changed, so a bound view rereads it.
 */
public class TableCell {
    private int type;
    private String title;
    private int titleRes;
    private String subtitle;
    private String subtitle2;
    private String imageUrl;
    private int image;
    private Object data;
    private AccessoryType accessory = AccessoryType.NONE;
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean checked;
    private boolean changed = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        changed = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed = true;
    }

    public void setTitle(int titleRes) {
        setTitleRes(titleRes);
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        changed = true;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        changed = true;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
        changed = true;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        changed = true;
    }

    public String getImagePath() {
        return imageUrl;
    }

    public void setImagePath(String imagePath) {
        setImageUrl(imagePath);
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
        changed = true;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        changed = true;
    }

    public AccessoryType getAccessory() {
        return accessory;
    }

    public void setAccessory(AccessoryType accessory) {
        this.accessory = accessory;
        changed = true;
    }

    public AccessoryType getAccessoryType() {
        return accessory;
    }

    public void setAccessoryType(AccessoryType accessory) {
        setAccessory(accessory);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changed = true;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        changed = true;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        changed = true;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
