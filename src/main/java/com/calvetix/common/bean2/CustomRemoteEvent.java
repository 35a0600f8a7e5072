/*
 * ORMLite row for a named event of a CustomRemote2. Its CustomRemoteMessage rows are reached
 * through a foreign collection that ORMLite fills when the event is loaded through its DAO.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_event")
public class CustomRemoteEvent {


    // DB -------------------------------------
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * Holds the messages whose event column refers to this row's id. It stays null on an instance
     * built with new until it is loaded or set.
     */
    @ForeignCollectionField
    private ForeignCollection<CustomRemoteMessage> eventMessages;
    @DatabaseField(foreign = true)
    private CustomRemote2 remote;


    public int getId() {
        return id;
    }

    /**
     * Overrides the generated id, which changes the row that ORMLite updates and the messages this
     * event links to.
     */
    public void setId(final int id) {
        this.id = id;
    }

    public ForeignCollection<CustomRemoteMessage> getEventMessages() {
        return eventMessages;
    }

    public String getName() {
        return name;
    }

    public CustomRemote2 getRemote() {
        return remote;
    }

    // Public ---------------------------------

    public void setEventMessages(final ForeignCollection<CustomRemoteMessage> eventMessages) {
        this.eventMessages = eventMessages;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRemote(final CustomRemote2 remote) {
        this.remote = remote;
    }
}
