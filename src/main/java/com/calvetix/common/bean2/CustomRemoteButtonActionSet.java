package com.calvetix.common.bean2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The set a CustomRemoteButtonAction belongs to (its actionSet_id column); only the id is stored.
 */
@DatabaseTable(tableName = "remote_button_action_set")
public class CustomRemoteButtonActionSet {

    @DatabaseField(generatedId = true)
    private int id;
}
