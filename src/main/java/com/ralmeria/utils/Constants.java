/*
 * Shared constants for the app: notification and alert keys, status strings for pack requests and
 * play invites, push payload keys, sound file names and push types, plus point-of-interest
 * categories and the drawables drawn for them. Category numbers 0 to 9 are used as positions in
 * the parallel arrays at the end, so every array must keep the same order and length as the
 * category list.
 */
package com.ralmeria.utils;

import com.ralmeria.R;

public class Constants {
	/**
	 * Maximum image size, together with the thumbnail limit on the next line; unlike most values
	 * here, neither field is final.
	 */
	public static int MAX_Image_SIZE = 320;
	public static int MAX_ThumbImage_SIZE = 125;

	/**
	 * Broadcast-style names: each value is identical to its field name, so the string itself is
	 * the key.
	 */
	public static final String kNotificationRefreshUIAlert = "kNotificationRefreshUIAlert";

	public static final String BH_UNREAD_EVENT = "BH_UNREAD_EVENT";
	public static final String BH_SHOW_PLAY_INVITE_VIEW = "BH_SHOW_PLAY_INVITE_VIEW";
	public static final String BH_MESSAGE = "BH_MESSAGE";
	public static final String BH_PACK_REQUEST = "BH_PACK_REQUEST";
	public static final String BH_PLAY_INVITE = "BH_PLAY_INVITE";
	public static final String BH_UNREAD_ALERT_CHANGED = "BH_UNREAD_ALERT_CHANGED";
	public static final String USER_PROFILE_CHANGED = "USER_PROFILE_CHANGED";
	
	public static final String BHALERT_TYPE_MESSAGE = "BHALERT_TYPE_MESSAGE";
	public static final String BHALERT_TYPE_PACK_REQUEST = "BHALERT_TYPE_PACK_REQUEST";
	public static final String BHALERT_TYPE_PLAY_INVITE = "BHALERT_TYPE_PLAY_INVITE";
	/**
	 * The value ends in "WAG", not "WAGS", so code matching on the literal string must use the
	 * singular form.
	 */
	public static final String BHALERT_TYPE_WAGS = "BHALERT_TYPE_WAG";


	// FIELDS
	public static final String PFIELD_STATUS = "status";

	// Pack Status
	public static final String PACK_STATUS_WAITING = "waiting";
	/**
	 * The waiting, accepted and rejected values are the same strings as the play invite statuses
	 * below, so a status value alone does not tell which kind of record it came from.
	 */
	public static final String PACK_STATUS_ACCEPTED = "accepted";
	public static final String PACK_STATUS_REJECTED = "rejected";
	public static final String PACK_STATUS_REMOVED = "removed";

	// Play Invite Status
	public static final String PLAY_INVITE_WAITING = "waiting";
	public static final String PLAY_INVITE_ACCEPTED = "accepted";
	public static final String PLAY_INVITE_REJECTED = "rejected";
	public static final String PLAY_INVITE_CANCELED = "canceled";
	public static final String PLAY_INVITE_OUTDATED = "outdated";
	public static final String PLAY_INVITE_COMPLETE = "complete";

	/**
	 * Both values record which side of a play invite changed the meeting point, one for the
	 * inviter and one for the invitee.
	 */
	public static final String PLAY_INVITE_UPDATED_MEET_POINT_FROM_INVITER = "updated_meet_point_from_inviter";
	public static final String PLAY_INVITE_UPDATED_MEET_POINT_FROM_INVITEE = "updated_meet_point_from_invitee";

	// Pushnotification Data Keys
	public static final String PN_ALERT = "alert";
	public static final String PN_SOUND = "sound";
	public static final String PN_PUSH_TYPE = "pushType";
	public static final String PN_INCREMENT = "Increment";
	public static final String PN_EVENT_ID = "eventId";
	public static final String PN_PACK_REQUEST_ID = "packRequestId";
	public static final String PN_PLAY_INVITE_ID = "playInviteId";
	/**
	 * Same string as PFIELD_STATUS, so one literal serves both as a stored field name and as a
	 * push payload key.
	 */
	public static final String PN_STATUS = "status";
	public static final String PN_BADGE = "badge";
	public static final String PN_SENDER_USER_ID = "senderUserId";
	public static final String PN_SENDER_DOG_ID = "senderDogId";
	public static final String PN_LOST_FOUND_ID = "lostFoundId";
	public static final String PN_INVITE_ID = "inviteId";
	public static final String PN_SENDER_ID = "senderId";
	/**
	 * Unlike the other keys, which are camelCase, PN_INCREMENT has a capitalised value
	 * ("Increment"), so lookups must match that case exactly.
	 */
	public static final String PN_REQUEST_ID = "requestId";

	// Pushnotification Sounds
	public static final String PN_VOID_SOUND = "void.wav";
	public static final String PN_BARK_SOUND = "bark.wav";
	public static final String PN_DING_3_SOUND = "ding3.wav";
	public static final String PN_TRI_TONE_SOUND = "tritone.wav";
	public static final String PN_MESSAGE_SOUND = "message.wav";

	// Pushnotification PushTypes
	public static final String PN_PACK_REQUEST = "pack_request";
	public static final String PN_PACK_ACCEPTED = "pack_accepted";
	public static final String PN_PACK_REJECTED = "pack_rejected";
	public static final String PN_PACK_REMOVED = "pack_removed";

	/**
	 * Play invite push types; they share the "play_invite_" prefix and differ from the plain
	 * status strings above.
	 */
	public static final String PN_PLAY_INVITE_REQUEST = "play_invite_request";
	public static final String PN_PLAY_INVITE_ACCEPTED = "play_invite_accepted";
	public static final String PN_PLAY_INVITE_REJECTED = "play_invite_rejected";
	public static final String PN_PLAY_INVITE_CANCELED = "play_invite_canceled";
	public static final String PN_PLAY_INVITE_ARRIVED = "play_invite_arrived";
	public static final String PN_PLAY_INVITE_UPDATED = "play_invite_updated";

	public static final String PN_NEW_MESSAGE = "new_message";

	// Category Type
	public static final int CATEGORY_DOG_PARKS_OUTDOORS = 0;
	public static final int CATEGORY_VET_SERVICES = 1;
	public static final int CATEGORY_PET_SUPPLIES = 2;
	public static final int CATEGORY_SHOPPING_BUSINESS = 3;
	public static final int CATEGORY_BARS_RESTAURANTS = 4;
	public static final int CATEGORY_HOTEL = 5;
	public static final int CATEGORY_APT_BUILDINGS = 6;
	public static final int CATEGORY_DAYCARE = 7;
	public static final int CATEGORY_RESCUE_SHELTER = 8;
	public static final int CATEGORY_DOG_WALKER = 9;

	// Point of interest
	public static final String[] POI_CATEGORY_NAME = { "Dog Park & Outdoors",
			"Vet Services", "Pet Supplies", "Shopping & Businesses",
			"Bars & Restaurants", "Hotels", "Apt. Buildings",
			"Daycare, grooming & Training", "Rescues & Shelters",
			"Dog Walkers" };
	/**
	 * Search-list icon for each category, in the same order as POI_CATEGORY_NAME; all six arrays
	 * here hold ten entries.
	 */
	public static final int[] POI_CATEGORY_INDEX = {
			R.drawable.search_icon_color_dogpark2x,
			R.drawable.search_icon_color_vet2x,
			R.drawable.search_icon_color_petsupply2x,
			R.drawable.search_icon_color_shops2x,
			R.drawable.search_icon_color_restaurant2x,
			R.drawable.search_icon_color_hotels2x,
			R.drawable.search_icon_color_appartments2x,
			R.drawable.search_icon_color_daycare2x,
			R.drawable.search_icon_color_shelter2x,
			R.drawable.search_icon_color_dog_walker2x };
	/**
	 * Avatar drawable for each category, indexed by the category number.
	 */
	public static final int[] POI_AVATAR_INDEX = {
			R.drawable.poi_avatar_dogpark, R.drawable.poi_avatar_vet,
			R.drawable.poi_avatar_petsupply, R.drawable.poi_avatar_shops,
			R.drawable.poi_avatar_restaurant, R.drawable.poi_avatar_hotels,
			R.drawable.poi_avatar_apartment, R.drawable.poi_avatar_daycare,
			R.drawable.poi_avatar_rescues_shelter,
			R.drawable.poi_avatar_dog_walker };
	/**
	 * Background drawable for each category; positions 5 and 6 both hold the hotels background.
	 */
	public static final int[] POI_BACKGROUND_INDEX = {
			R.drawable.n_bg_poi_park, R.drawable.n_bg_poi_vet_services,
			R.drawable.n_bg_poi_pet_supplies, R.drawable.n_bg_poi_shopping,
			R.drawable.n_bg_poi_bars, R.drawable.n_bg_poi_hotels,
			R.drawable.n_bg_poi_hotels, R.drawable.n_bg_poi_daycare,
			R.drawable.n_bg_poi_rescues_shelter, R.drawable.n_bg_poi_dog_walker };
	/**
	 * Coloured map marker for each category, indexed by the category number.
	 */
	public static final int[] MAP_MARKERS = { R.drawable.mapmarker_dogpark,
			R.drawable.mapmarker_vet, R.drawable.mapmarker_petsupply,
			R.drawable.mapmarker_shops, R.drawable.mapmarker_restaurant,
			R.drawable.mapmarker_hotels, R.drawable.mapmarker_appartment,
			R.drawable.mapmarker_daycare, R.drawable.mapmarker_rescues_shelter,
			R.drawable.mapmarker_dog_walker };
	/**
	 * Grey map markers, kept in the same category order as MAP_MARKERS so one index selects the
	 * matching marker in either array.
	 */
	public static final int[] MAP_MARKERS_GREY = {
			R.drawable.map_marker_dogpark_2x, R.drawable.map_marker_vet_2x,
			R.drawable.map_marker_petsupply_2x, R.drawable.map_marker_shops_2x,
			R.drawable.map_marker_restaurant_2x, R.drawable.map_marker_hotels_2x,
			R.drawable.map_marker_apartment_2x, R.drawable.map_marker_daycare_2x,
			R.drawable.map_marker_rescues_shelter_2x,
			R.drawable.map_marker_dog_walker_2x };
}
