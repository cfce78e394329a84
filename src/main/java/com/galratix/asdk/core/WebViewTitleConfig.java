/*
 * Holds one title string for each of ten screens, taken from a string map when the object is
 * built. Each field is read from the map with a fixed key, such as "profile" or "mygame", and a
 * key the map lacks leaves that field null. The map itself is not kept. The fields are only ever
 * set in the constructor, so an instance does not change after creation, and each getter simply
 * returns its field.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

public final class WebViewTitleConfig implements Serializable {
	/**
	 * Fixes the serialized form: changing this value makes instances written earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2494071796840751598L;

	private String profile;
	private String setting;
	private String invite;
	private String inquiry;
	private String support;
	private String point;
	private String rule;
	private String mygame;
	private String notification;
	private String community;

	/**
	 * A null map throws NullPointerException at the first get; any keys other than the ten read
	 * here are ignored.
	 */
	public WebViewTitleConfig(Map<String, String> titles) {
		this.profile = titles.get("profile");
		this.setting = titles.get("setting");
		this.invite = titles.get("invite");
		this.inquiry = titles.get("inquiry");
		this.support = titles.get("support");
		this.point = titles.get("point");
		this.rule = titles.get("rule");
		this.mygame = titles.get("mygame");
		this.notification = titles.get("notification");
		this.community = titles.get("community");
	}

	/**
	 * @return 個人設定画面タイトル
	 */
	public String getProfile() {
		return this.profile;
	}

	/**
	 * @return 設定画面タイトル
	 */
	public String getSetting() {
		return this.setting;
	}

	/**
	 * @return 招待画面タイトル
	 */
	public String getInvite() {
		return this.invite;
	}

	/**
	 * @return 問い合わせ画面タイトル
	 */
	public String getInquiry() {
		return this.inquiry;
	}

	/**
	 * @return サポート画面タイトル
	 */
	public String getSupport() {
		return this.support;
	}

	/**
	 * @return ポイント画面タイトル
	 */
	public String getPoint() {
		return this.point;
	}

	/**
	 * @return ルール画面タイトル
	 */
	public String getRule() {
		return this.rule;
	}

	/**
	 * @return マイゲーム画面タイトル
	 */
	public String getMygame() {
		return this.mygame;
	}

	/**
	 * @return お知らせ画面タイトル
	 */
	public String getNotification() {
		return this.notification;
	}

	/**
	 * @return コミュニティ画面タイトル
	 */
	public String getCommunity() {
		return this.community;
	}
}
