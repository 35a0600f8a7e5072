/*
 * An ORMLite row in "remote_button_event", a named event attached to one CustomRemoteNormalButton2
 * through button_id and owning a set of button messages. Only name and eventMessagesList carry
 * @Expose, so a Gson set to require that annotation serializes just those two.
 */
package com.calvetix.common.bean2;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "remote_button_event")
public class CustomRemoteButtonEvent {

	@Expose
	@DatabaseField
	private String name;

	/**
	 * Links to the button's generated "button_id" key. Each event belongs to one button.
	 */
	@DatabaseField(columnName = "button_id", foreign = true)
	private CustomRemoteNormalButton2 button;

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * ORMLite fills this collection from the message table when the event is loaded.
	 */
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteButtonMessage> eventMessages;

	/**
	 * An in-memory list that is not persisted but is exposed to Gson. It is not filled from
	 * eventMessages here.
	 */
	@Expose
	private List<CustomRemoteButtonMessage> eventMessagesList = new ArrayList<CustomRemoteButtonMessage>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public CustomRemoteButtonEvent() {
		super();
	}

	public List<CustomRemoteButtonMessage> getEventMessagesList() {
		return eventMessagesList;
	}

	public void setEventMessagesList(List<CustomRemoteButtonMessage> eventMessagesList) {
		this.eventMessagesList = eventMessagesList;
	}

	public CustomRemoteNormalButton2 getButton() {
		return button;
	}

	public ForeignCollection<CustomRemoteButtonMessage> getEventMessages() {
		return eventMessages;
	}

	public String getName() {
		return name;
	}

	public void setButton(CustomRemoteNormalButton2 button) {
		this.button = button;
	}

	public void setEventMessages(ForeignCollection<CustomRemoteButtonMessage> eventMessages) {
		this.eventMessages = eventMessages;
	}

	public void setName(String name) {
		this.name = name;
	}
}
