/*
 * An abstract ORMLite base for remote buttons. Position and size are persisted relative to the
 * screen (x, y, width, height), while runtime pixel values are kept in memory.
 * invalidateRuntimeLayout turns the stored fractions into pixels for a given screen, and
 * invalidateLayout turns edited pixels back into fractions. contains hit-tests only the runtime
 * values, so the runtime layout must be computed before hit testing.
 */
package com.calvetix.common.bean2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomRemoteButton2 {
	/**
	 * The generated key is stored in the "button_id" column, and child event rows link to it.
	 */
	@DatabaseField(columnName = "button_id", generatedId = true)
	private int id;

	/**
	 * Stored relative to the screen size, as the two layout methods show. For example, 0.25 on a
	 * 1080-pixel-wide screen is 270 pixels.
	 */
	@DatabaseField(columnName = "x")
	protected float x;

	@DatabaseField(columnName = "y")
	protected float y;

	@DatabaseField(columnName = "width")
	protected float width;

	@DatabaseField(columnName = "height")
	protected float height;

	@DatabaseField(columnName = "remote_id", foreign = true)
	private CustomRemote2 remote;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "description")
	protected String description;

	/**
	 * Angle and the two scale factors are not persisted. The scales default to 1.0, and neither
	 * layout method reads them.
	 */
	private float angle;

	// runtime attributes
	protected float runtimeX;
	protected float runtimeY;
	protected float runtimeWidth;
	protected float runtimeHeight;

	private float scaleX = 1.0f;

	private float scaleY = 1.0f;

	@ForeignCollectionField
	private ForeignCollection<CustomRemoteButtonEvent> events;
	
	/**
	 * An in-memory list that is not persisted and starts empty. It is separate from the events
	 * collection that ORMLite fills.
	 */
	private List<CustomRemoteButtonEvent> eventsList = new ArrayList<CustomRemoteButtonEvent>();
	
	public List<CustomRemoteButtonEvent> getEventsList() {
		return eventsList;
	}

	public void setEventsList(List<CustomRemoteButtonEvent> eventsList) {
		this.eventsList = eventsList;
	}

	public CustomRemoteButton2(CustomRemote2 remote) {
		super();
		this.remote = remote;
	}

	/**
	 * The x bounds are inclusive and the y bounds are exclusive, so a point exactly on the top or
	 * bottom edge is outside. With runtime values still zero, nothing is ever inside.
	 */
	public boolean contains(float x, float y) {
		if (x >= runtimeX && x <= runtimeX + runtimeWidth && y > runtimeY
				&& y < runtimeY + runtimeHeight) {
			return true;
		}

		return false;
	}

	public float getAngle() {
		return angle;
	}

	public String getDescription() {
		return description;
	}
	
	public ForeignCollection<CustomRemoteButtonEvent> getEvents() {
		return events;
	}

	public float getHeight() {
		return height;
	}

	public CustomRemote2 getRemote() {
		return remote;
	}

	public float getRuntimeHeight() {
		return runtimeHeight;
	}

	public float getRuntimeWidth() {
		return runtimeWidth;
	}

	public float getRuntimeX() {
		return runtimeX;
	}

	public float getRuntimeY() {
		return runtimeY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public String getType() {
		return type;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Turns the runtime pixels back into stored fractions, for example runtimeX 270 on a 1080-wide
	 * screen gives x 0.25. The screen sizes must be non-zero, because float division by zero
	 * yields infinity or NaN.
	 */
	public void invalidateLayout(int runtimeScreenWidth,
			int runtimeScreenHeight) {
		x = runtimeX / runtimeScreenWidth;
		y = runtimeY / runtimeScreenHeight;
		width = runtimeWidth / runtimeScreenWidth;
		height = runtimeHeight / runtimeScreenHeight;
	}

	/**
	 * The inverse of invalidateLayout, for example x 0.25 times 1080 gives runtimeX 270. It must
	 * run for the current screen before contains can hit-test this button.
	 */
	public void invalidateRuntimeLayout(int runtimeScreenWidth,
			int runtimeScreenHeight) {
		runtimeX = x * runtimeScreenWidth;
		runtimeY = y * runtimeScreenHeight;
		runtimeWidth = width * runtimeScreenWidth;
		runtimeHeight = height * runtimeScreenHeight;
	}
	
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setEvents(ForeignCollection<CustomRemoteButtonEvent> events) {
		this.events = events;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setRemote(CustomRemote2 remote) {
		this.remote = remote;
	}

	public void setRuntimeHeight(float runtimeHeight) {
		this.runtimeHeight = runtimeHeight;
	}

	public void setRuntimeWidth(float runtimeWidth) {
		this.runtimeWidth = runtimeWidth;
	}

	public void setRuntimeX(float runtimeX) {
		this.runtimeX = runtimeX;
	}

	public void setRuntimeY(float runtimeY) {
		this.runtimeY = runtimeY;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
