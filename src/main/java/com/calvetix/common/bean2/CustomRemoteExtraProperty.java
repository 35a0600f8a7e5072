/*
 * ORMLite row holding one name/value pair attached to a CustomRemote2 by foreign key. It declares
 * no accessors.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_extra_property")
public class CustomRemoteExtraProperty {
    // DB -----------------------------
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField(foreign = true)
    private CustomRemote2 remote;
    @DatabaseField
    private String value;

}
