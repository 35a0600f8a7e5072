/*
 * Stores one name and value pair per row, tied to a CustomRemoteUser by a foreign column, with an
 * integer key that ORMLite generates on insert.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_user_extra_property")
public class CustomRemoteUserExtraProperty {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private CustomRemoteUser user;
    @DatabaseField
    private String name;

    @DatabaseField
    private String value;

}
