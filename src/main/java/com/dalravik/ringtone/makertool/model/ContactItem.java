package com.dalravik.ringtone.makertool.model;

/**
 * One row of the contact lists: a contact (type 2) or the header of a group of contacts (type 1).
 * Setters return this for chaining.
 */
public class ContactItem {
    private String name;
    private long id;
    private String customRingtone;
    private String ringtone;
    private int type;

    public ContactItem() {
    }

    /**
     * customRingtone is the contact's ringtone URI, ringtone its title as the row shows it.
     */
    public ContactItem(String name, long id, String customRingtone, String ringtone) {
        this.name = name;
        this.id = id;
        this.customRingtone = customRingtone;
        this.ringtone = ringtone;
    }

    public String getName() {
        return name;
    }

    public ContactItem setName(String name) {
        this.name = name;
        return this;
    }

    public long getId() {
        return id;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public String getRingtone() {
        return ringtone;
    }

    public int getType() {
        return type;
    }

    public ContactItem setType(int type) {
        this.type = type;
        return this;
    }
}
