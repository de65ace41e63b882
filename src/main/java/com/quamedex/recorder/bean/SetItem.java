/*
 * Data for one row of a settings list: a section id, a header, a title, an icon resource id, a row
 * type and both a string value and a checked flag. The type is meant to be TYPE_SWITCH or
 * TYPE_STRING, but nothing enforces that, and every field can be changed later through its setter.
 */
package com.quamedex.recorder.bean;

public class SetItem {

    private long section;
    private String head;
    private String title;
    private int icon;
    private int type;
    private String value;
    /**
     * Row type codes compared against type; any other int is also accepted by the constructor and
     * setType.
     */
    public final static int TYPE_SWITCH = 0;
    public final static int TYPE_STRING = 1;
    /**
     * Stored for every row whatever its type, just like value.
     */
    private boolean checked;


    /**
     * Parameters are ordered differently from the fields, with section last, so check the order
     * when adding a call.
     */
    public SetItem(String head, String title, int icon, int type, String value, boolean checked, long section) {
        this.title = title;
        this.icon = icon;
        this.head = head;
        this.type = type;
        this.value = value;
        this.checked = checked;
        this.section = section;
    }


    public String getHead() {
        return head;
    }

    public int getIcon() {
        return icon;
    }

    public long getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getType() {
        return type;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSection(long section) {
        this.section = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setType(int type) {
        this.type = type;
    }
}
