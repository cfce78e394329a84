/*
 * Holds one person's profile as a serializable bean that the JSONIC library fills from JSON and
 * writes to JSON. Each getter and setter pair carries a JSONHint that names its JSON member. Every
 * name matches its property except app, which is read and written as "hasApp". The nested
 * JsonObject subclass takes the raw text of the "addresses" member and turns it into a list of
 * DmmAddress. It does this whether the JSON holds an array or a single object, so callers see a
 * list in either case.
 */
package com.galratix.asdk.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;
import net.arnx.jsonic.TypeReference;

public class DmmPerson implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize after compatible field
	 * changes; changing it makes stored copies unreadable.
	 */
	private static final long serialVersionUID = 5484786612278276325L;

	private String id;

	private String nickname;
	private String displayName;
	private String aboutMe;
	private Date birthday;
	private List<DmmAddress> addresses;
	private String thumbnailUrl;
	private String thumbnailUrlSmall;
	private String thumbnailUrlLarge;
	private String thumbnailUrlHuge;
	private String gender;
	private String age;
	private String bloodType;
	/**
	 * Boxed so that a missing "hasApp" member stays null rather than reading as false.
	 */
	private Boolean app;
	private String userType;
	private String grade;

	@JSONHint(name = "id")
	public String getId() {
		return id;
	}

	@JSONHint(name = "id")
	public void setId(String id) {
		this.id = id;
	}

	@JSONHint(name = "nickname")
	public String getNickname() {
		return nickname;
	}

	@JSONHint(name = "nickname")
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@JSONHint(name = "displayName")
	public String getDisplayName() {
		return displayName;
	}

	@JSONHint(name = "displayName")
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@JSONHint(name = "aboutMe")
	public String getAboutMe() {
		return aboutMe;
	}

	@JSONHint(name = "aboutMe")
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	@JSONHint(name = "birthday")
	public Date getBirthday() {
		return birthday;
	}

	@JSONHint(name = "birthday")
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	@JSONHint(name = "addresses")
	public List<DmmAddress> getAddresses() {
		return addresses;
	}

	/**
	 * Carries no JSONHint. In JsonObject the "addresses" member goes through setAddressesJson,
	 * which calls this setter with the decoded list.
	 */
	public void setAddresses(List<DmmAddress> addresses) {
		this.addresses = addresses;
	}

	@JSONHint(name = "thumbnailUrl")
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@JSONHint(name = "thumbnailUrl")
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@JSONHint(name = "thumbnailUrlSmall")
	public String getThumbnailUrlSmall() {
		return thumbnailUrlSmall;
	}

	@JSONHint(name = "thumbnailUrlSmall")
	public void setThumbnailUrlSmall(String thumbnailUrlSmall) {
		this.thumbnailUrlSmall = thumbnailUrlSmall;
	}

	@JSONHint(name = "thumbnailUrlLarge")
	public String getThumbnailUrlLarge() {
		return thumbnailUrlLarge;
	}

	@JSONHint(name = "thumbnailUrlLarge")
	public void setThumbnailUrlLarge(String thumbnailUrlLarge) {
		this.thumbnailUrlLarge = thumbnailUrlLarge;
	}

	@JSONHint(name = "thumbnailUrlHuge")
	public String getThumbnailUrlHuge() {
		return thumbnailUrlHuge;
	}

	@JSONHint(name = "thumbnailUrlHuge")
	public void setThumbnailUrlHuge(String thumbnailUrlHuge) {
		this.thumbnailUrlHuge = thumbnailUrlHuge;
	}

	@JSONHint(name = "gender")
	public String getGender() {
		return gender;
	}

	@JSONHint(name = "gender")
	public void setGender(String gender) {
		this.gender = gender;
	}

	@JSONHint(name = "age")
	public String getAge() {
		return age;
	}

	@JSONHint(name = "age")
	public void setAge(String age) {
		this.age = age;
	}

	@JSONHint(name = "bloodType")
	public String getBloodType() {
		return bloodType;
	}

	@JSONHint(name = "bloodType")
	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	@JSONHint(name = "hasApp")
	public Boolean getApp() {
		return app;
	}

	@JSONHint(name = "hasApp")
	public void setApp(Boolean app) {
		this.app = app;
	}

	@JSONHint(name = "userType")
	public String getUserType() {
		return userType;
	}

	@JSONHint(name = "userType")
	public void setUserType(String userType) {
		this.userType = userType;
	}

	@JSONHint(name = "grade")
	public String getGrade() {
		return grade;
	}

	@JSONHint(name = "grade")
	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * Decoding into this subclass instead of DmmPerson makes the "addresses" member arrive as raw
	 * JSON text, so both the array form and the single-object form are accepted.
	 */
	static class JsonObject extends DmmPerson {

		public JsonObject() {
			super();
		}

		/**
		 * serialized = true makes JSONIC pass the member's JSON text instead of a converted value.
		 * A null argument leaves addresses untouched, which means null on a fresh object.
		 */
		@JSONHint(name = "addresses", serialized = true)
		public void setAddressesJson(final String addressesJsonString) {
			if (addressesJsonString != null) {
				final String trimmedJsonString = addressesJsonString.trim();
				// Only leading whitespace matters here. For example " [{...},{...}]" trims to text
				// starting with "[" and decodes as an array of two addresses.
				if (trimmedJsonString.startsWith("[")) {
					ArrayList<DmmAddress> list = JSON.decode(trimmedJsonString,
							new TypeReference<ArrayList<DmmAddress>>() {
							});
					setAddresses(list);
				} else {
					// A single address object instead of an array
					setAddresses(new ArrayList<DmmAddress>());

					// The empty list is set first so that getAddresses() below is non-null; the
					// single decoded object becomes the list's only element.
					DmmAddress address = JSON.decode(addressesJsonString,
							DmmAddress.class);

					getAddresses().add(address);
				}
			}
		}
	}

}
