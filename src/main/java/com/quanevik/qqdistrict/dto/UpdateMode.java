/*
 * Holds one shared refresh flag for each screen section named by its fields. Each flag starts at
 * NONE. A caller marks a section UPDATE through its setter, and whoever checks the getter later is
 * responsible for resetting it. The flags are plain statics with no synchronization or
 * persistence, so they reset to NONE when the process restarts.
 */
package com.quanevik.qqdistrict.dto;

public class UpdateMode {

	/**
	 * Each field is independent, so marking one section UPDATE leaves the others unchanged.
	 */
	private static State home_xb_state = State.NONE;
	private static State home_xc_state = State.NONE;
	private static State home_qqtt_state = State.NONE;
	private static State home_like_state = State.NONE;
	private static State home_hotesale_state = State.NONE;
	private static State friends_face = State.NONE;
	private static State friends_msg_list = State.NONE;
	private static State friends_msg_count = State.NONE;
	private static State mine_face = State.NONE;
	private static State business_shop_list = State.NONE;
	/**
	 * There are only two states, so a flag records that a refresh is pending but not what changed
	 * or how many times.
	 */
	public static enum State{
		NONE,
		UPDATE
	}
	
	public static State getHome_xb_state() {
		return home_xb_state;
	}
	public static void setHome_xb_state(State home_xb_state) {
		// The parameter shadows the field, so the class name is needed to assign the static field.
		UpdateMode.home_xb_state = home_xb_state;
	}
	public static State getHome_xc_state() {
		return home_xc_state;
	}
	public static void setHome_xc_state(State home_xc_state) {
		UpdateMode.home_xc_state = home_xc_state;
	}
	public static State getHome_qqtt_state() {
		return home_qqtt_state;
	}
	public static void setHome_qqtt_state(State home_qqtt_state) {
		UpdateMode.home_qqtt_state = home_qqtt_state;
	}
	public static State getHome_like_state() {
		return home_like_state;
	}
	public static void setHome_like_state(State home_like_state) {
		UpdateMode.home_like_state = home_like_state;
	}
	public static State getHome_hotesale_state() {
		return home_hotesale_state;
	}
	public static void setHome_hotesale_state(State home_hotesale_state) {
		UpdateMode.home_hotesale_state = home_hotesale_state;
	}
	/**
	 * Unlike the home fields, the friends, mine and business flags have no "_state" suffix, but
	 * they work the same way.
	 */
	public static State getFriends_face() {
		return friends_face;
	}
	public static void setFriends_face(State friends_face) {
		UpdateMode.friends_face = friends_face;
	}
	public static State getMine_face() {
		return mine_face;
	}
	public static void setMine_face(State mine_face) {
		UpdateMode.mine_face = mine_face;
	}
	public static State getFriends_msg_list() {
		return friends_msg_list;
	}
	public static void setFriends_msg_list(State friends_msg_list) {
		UpdateMode.friends_msg_list = friends_msg_list;
	}
	public static State getFriends_msg_count() {
		return friends_msg_count;
	}
	public static void setFriends_msg_count(State friends_msg_count) {
		UpdateMode.friends_msg_count = friends_msg_count;
	}
	public static State getBusiness_shop_list() {
		return business_shop_list;
	}
	public static void setBusiness_shop_list(State business_shop_list) {
		// Setting null is not rejected, so a later getter can return null instead of NONE.
		UpdateMode.business_shop_list = business_shop_list;
	}
	
}
