/*
 * ORMLite row holding one name/value pair for a CustomRemoteNormalButton2, linked through a
 * foreign key. It declares no accessors.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remote_button_normal_extra_property")
public class CustomRemoteButtonNormalExtraProperty {
    // DB -------------------------------------
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String value;
    /**
     * Stored as the id of the owning button.
     */
    @DatabaseField(foreign = true)
    private CustomRemoteNormalButton2 button;

}
