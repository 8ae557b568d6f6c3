/*
 * Holds the fields for the shared row columns: the integer id, the uuid text, and the created and
 * updated times. They are plain getters and setters with no checks.
 */
package com.jaldabex.fetalmovement.model;

import java.util.Calendar;

/**
 * 实体基类，对应表中的共用列
 */
public class BaseEntity {

    /**
     * id is 0 until set, and the Calendar setters keep the given object itself, so later changes
     * to that object show through the getters.
     */
    private int id;
    private String uuid;
    private Calendar created;
    private Calendar updated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Calendar getCreated() {
        return created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }

    public Calendar getUpdated() {
        return updated;
    }

    public void setUpdated(Calendar updated) {
        this.updated = updated;
    }
}
