/*
 * ORMLite row for one comment and rating on a CustomRemote2, with a foreign key to the user who
 * wrote it. Only the text, the rating and the remote have accessors.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_comment")
public class CustomRemoteComment {
    // DB -----------------------------
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String comment;
    @DatabaseField
    private float rating;
    /**
     * Has no accessor in this class, so it is filled only by ORMLite when rows are read.
     */
    @DatabaseField(foreign = true)
    private CustomRemoteUser user;
    @DatabaseField(foreign = true)
    private CustomRemote2 remote;


    public String getComment() {
        return comment;
    }

    public float getRating() {
        return rating;
    }

    public CustomRemote2 getRemote() {
        return remote;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setRating(final float rating) {
        this.rating = rating;
    }

    public void setRemote(final CustomRemote2 remote) {
        this.remote = remote;
    }

    /**
     * Returns the comment text alone, which is null when no comment was set.
     */
    @Override
    public String toString() {
        return comment;
    }
}
