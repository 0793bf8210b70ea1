package com.obraren.callshow.base.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.List;

/**
 * A stored snapshot of a theme list: which page was loaded last, whether more follow, and when.
 * The themes themselves stay in memory only.
 */
@Entity
public class ShowItem {

    @Id
    private long entityId;

    /**
     * The snapshot's key for ThemeManager.saveShowItem. Empty unless set, so an unnamed snapshot
     * still has a value to query by.
     */
    private String id = "";

    private int page;

    private int position;

    private long time;

    private boolean hasNext;

    @Transient
    private List<ThemeData> data;

    /**
     * No-arg constructor, also used by ObjectBox when it builds entities read from the store.
     */
    public ShowItem() {
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getId() {
        return id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setData(List<ThemeData> data) {
        this.data = data;
    }
}
