/*
 * Maps one user row of the ORMLite table custom_remote_user, keyed by the mail string. It holds
 * scalar profile columns and three one-to-many links that ORMLite fills from child rows whose
 * foreign field points back at this user, such as CustomRemoteUserExtraProperty.user.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "custom_remote_user")
public class CustomRemoteUser {

    @DatabaseField
    private String country;
    /**
     * Primary key: two users with the same mail are one row, and changing mail through setMail
     * makes the object address a different row.
     */
    @DatabaseField(id = true)
    private String mail;
    @DatabaseField
    private String Name;
    @DatabaseField
    private String twitter;
    @DatabaseField
    private String bbm;
    /**
     * ORMLite fills this when the user is read through a DAO, not in any constructor, so it stays
     * null on a user built with new until it is set.
     */
    @ForeignCollectionField
    private ForeignCollection<CustomRemote2> remotes;
    @ForeignCollectionField
    private ForeignCollection<CustomRemoteComment> comments;

    @ForeignCollectionField
    private ForeignCollection<CustomRemoteUserExtraProperty> extraProperties;


    public String getCountry() {
        return country;
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return Name;
    }

    public ForeignCollection<CustomRemote2> getRemotes() {
        return remotes;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRemotes(ForeignCollection<CustomRemote2> remotes) {
        this.remotes = remotes;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
