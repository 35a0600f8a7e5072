/*
 * An ORMLite entity for the "custom_remote" table, keyed by its name, describing one remote's
 * appearance, target and store data. A remote can be built three ways: ORMLite loads rows through
 * the no-arg constructor, a cloud ParseObject fills a subset of fields, or the copy constructor
 * clones another remote's layout. Buttons are held in two separate places. ORMLite fills the
 * customButtons foreign collection from the button table. The plain customButtonsList is what
 * getSelectedButton hit-tests, and nothing in this class copies one into the other.
 */
package com.calvetix.common.bean2;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CustomRemote2
 * @Description 自定义遥控器
 *
 ************************************/
@DatabaseTable(tableName = "custom_remote")
public class CustomRemote2 {

	/**
	 * The name is the primary key (id = true), so it must be set before the remote is saved. Two
	 * remotes with the same name address the same row.
	 */
	@DatabaseField(columnName = "name", id = true)
	private String name;

	@DatabaseField(columnName = "category")
	private String category;
	@DatabaseField(columnName = "background_color")
	private int backgroundColor = 0;
	@DatabaseField(columnName = "background_image_path")
	private String backgroundImagePath;
	@DatabaseField(columnName = "target_os")
	private String targetOs;
	// 是否自带
	@DatabaseField(columnName = "is_built_in")
	private boolean builtIn;
	@DatabaseField(columnName = "orientation")
	private String orientation;
	/**
	 * Defaults to 2 for remotes made with the no-arg constructor. The ParseObject constructor
	 * always overwrites it with the cloud value, and the copy constructor takes the source's
	 * value.
	 */
	@DatabaseField(columnName = "designer_version")
	private int designerVersion = 2;
	@DatabaseField(columnName = "preview_image_path")
	private String previewImagePath;
	@DatabaseField(columnName = "icon_path")
	private String iconPath;
	@DatabaseField(columnName = "description")
	private String description;
	@DatabaseField(columnName = "version")
	private int version;
	@DatabaseField(columnName = "device_model")
	private String deviceModel;
	@DatabaseField(columnName = "suitable_for")
	private String suitableFor;

	@DatabaseField(columnName = "downloads")
	private int downloads;
	@DatabaseField(columnName = "is_downloadable")
	private boolean isDownloadable;
	/**
	 * The field and accessor names are spelled as they stand and are used by the getter and setter
	 * below.
	 */
	@DatabaseField(columnName = "is_displayable")
	private boolean isDisplayabale;
	@DatabaseField(columnName = "rating")
	private float rating;
	// 目标应用程序路径
	@DatabaseField(columnName = "target_app_path")
	private String targetedAppPath;

	/**
	 * Stored as the author_id foreign key column. Only the reference to the author row lives in
	 * this table.
	 */
	@DatabaseField(columnName = "author_id", foreign = true)
	private CustomRemoteUser author;

	/**
	 * ORMLite fills these collections from the child tables when the remote is loaded. The button
	 * table links back through its remote_id foreign field.
	 */
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteNormalButton2> customButtons;
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteEvent> events;
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteComment> comments;
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteExtraProperty> extraProperties;

	/**
	 * Not a database column, so it is empty after an ORMLite load until someone sets or fills it.
	 * getSelectedButton reads only this list.
	 */
	private List<CustomRemoteNormalButton2> customButtonsList = new ArrayList<CustomRemoteNormalButton2>();

	public ForeignCollection<CustomRemoteEvent> getEvents() {
		return events;
	}

	public void setEvents(ForeignCollection<CustomRemoteEvent> events) {
		this.events = events;
	}

	public String getTargetedAppPath() {
		return targetedAppPath;
	}

	public void setTargetedAppPath(String targetedAppPath) {
		this.targetedAppPath = targetedAppPath;
	}

	public ForeignCollection<CustomRemoteExtraProperty> getExtraProperties() {
		return extraProperties;
	}

	public void setExtraProperties(ForeignCollection<CustomRemoteExtraProperty> extraProperties) {
		this.extraProperties = extraProperties;
	}

	/**
	 * Copies only layout and appearance fields. Name, category, version, author and the foreign
	 * collections are left unset. The button list is shared by reference, so adding a button to
	 * either remote's list changes both.
	 */
	public CustomRemote2(CustomRemote2 remote) {
		this.backgroundColor = remote.backgroundColor;
		this.backgroundImagePath = remote.backgroundImagePath;
		this.customButtonsList = remote.customButtonsList;
		this.designerVersion = remote.designerVersion;
		this.orientation = remote.orientation;
		this.previewImagePath = remote.previewImagePath;
		this.targetOs = remote.targetOs;
	}

	//数据库需要一个默认的构造方法
	public CustomRemote2() {
		super();
	}

	public CustomRemote2(ParseObject object) {
		this.category = object.getString("category");
		this.name = object.getString("name");
		this.builtIn = object.getBoolean("builtIn");
		// Only description is guarded by containsKey. Without that key it stays null, while every
		// other key is read unconditionally.
		if(object.containsKey("description")) {
			this.description = object.getString("description");
		}
		this.version = object.getInt("version");
		this.backgroundColor = object.getInt("backgroundColor");
		this.designerVersion = object.getInt("designerVersion");
		this.orientation = object.getString("orientation");
		this.targetOs = object.getString("targetOs");
		
	}
	
	public CustomRemoteUser getAuthor() {
		return author;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public String getCategory() {
		return category;
	}

	public ForeignCollection<CustomRemoteComment> getComments() {
		return comments;
	}
	
	public ForeignCollection<CustomRemoteNormalButton2> getCustomButtons() {
		return customButtons;
	}

	public List<CustomRemoteNormalButton2> getCustomButtonsList() {
		return customButtonsList;
	}

	public String getDescription() {
		return description;
	}

	public int getDesignerVersion() {
		return designerVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public int getDownloads() {
		return downloads;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getName() {
		return name;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getPreviewImagePath() {
		return previewImagePath;
	}

	public float getRating() {
		return rating;
	}

	/**
	 * Walks the in-memory list in order and returns the first button whose contains accepts the
	 * point. Where buttons overlap, the one earlier in the list wins. It returns null for a null
	 * or empty list or when nothing is hit. The point must be in the same pixel space as the
	 * buttons' runtime layout.
	 */
	public CustomRemoteNormalButton2 getSelectedButton(float x, float y) {
		if (customButtonsList != null && customButtonsList.size() > 0) {
			for (int i = 0 ; i < customButtonsList.size() ; ++ i) {
				if (customButtonsList.get(i).contains(x, y)) {
					return customButtonsList.get(i);
				}
			}
		}
		return null;
	}

	public String getSuitableFor() {
		return suitableFor;
	}

	public String getTargetOs() {
		return targetOs;
	}

	public int getVersion() {
		return version;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	public boolean isDisplayabale() {
		return isDisplayabale;
	}

	public boolean isDownloadable() {
		return isDownloadable;
	}

	public void setAuthor(CustomRemoteUser author) {
		this.author = author;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public void setBuiltIn(boolean builtIn) {
		this.builtIn = builtIn;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComments(ForeignCollection<CustomRemoteComment> comments) {
		this.comments = comments;
	}

	public void setCustomButtons(ForeignCollection<CustomRemoteNormalButton2> customButtons) {
		this.customButtons = customButtons;
	}

	public void setCustomButtonsList(List<CustomRemoteNormalButton2> customButtonsList) {
		this.customButtonsList = customButtonsList;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDesignerVersion(int designerVersion) {
		this.designerVersion = designerVersion;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDisplayabale(boolean isDisplayabale) {
		this.isDisplayabale = isDisplayabale;
	}

	public void setDownloadable(boolean isDownloadable) {
		this.isDownloadable = isDownloadable;
	}

	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setPreviewImagePath(String previewImagePath) {
		this.previewImagePath = previewImagePath;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setSuitableFor(String suitableFor) {
		this.suitableFor = suitableFor;
	}

	public void setTargetOs(String targetOs) {
		this.targetOs = targetOs;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Gives "unknown" for a null or empty name, so lists and logs never show a blank entry.
		return TextUtils.isEmpty(name)?"unknown":name;
	}
}
