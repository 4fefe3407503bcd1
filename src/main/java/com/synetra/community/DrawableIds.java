package com.synetra.community;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class DrawableIds {
    public static final int leaveIcon = R.drawable.ic_leave;
    public static final int administratorIcon = R.drawable.ic_role_administrator;
    public static final int founderIcon = R.drawable.ic_role_founder;
    public static final int memberIcon = R.drawable.ic_role_member;
    public static final int avatarPlaceholder = R.drawable.ic_avatar;
    public static final int defaultAvatar = R.drawable.ic_avatar;
    public static final int defaultMenuIcon = R.drawable.ic_menu_default;
    public static final int listIcon = R.drawable.ic_menu_default;
    public static final int emptyIcon = R.drawable.ic_empty;
    public static final int emptyImage = R.drawable.ic_empty;
    public static final int emptyListIcon = R.drawable.ic_empty;
    public static final int ic_empty_members = R.drawable.ic_empty;
    public static final int homeIndicator = R.drawable.ic_arrow_back_24;
    public static final int navigationIcon = R.drawable.ic_arrow_back_24;
    public static final int invitationsIcon = R.drawable.ic_invitations;
    public static final int requestsIcon = R.drawable.ic_requests;
    public static final int timeIcon = R.drawable.ic_time;
    public static final int ic_invite = R.drawable.ic_invite;
    public static final int ic_manage_members = R.drawable.ic_manage_members;
    public static final int selectedItemBackground = R.drawable.selected_item_background;
    public static final int ic_category_business = R.drawable.ic_category_business;
    public static final int ic_category_class = R.drawable.ic_category_class;
    public static final int ic_category_club = R.drawable.ic_category_club;
    public static final int ic_category_coffee = R.drawable.ic_category_coffee;
    public static final int ic_category_college = R.drawable.ic_category_college;
    public static final int ic_category_default = R.drawable.ic_category_default;
    public static final int ic_category_diverse = R.drawable.ic_category_diverse;
    public static final int ic_category_event = R.drawable.ic_category_event;
    public static final int ic_category_family = R.drawable.ic_category_family;
    public static final int ic_category_fan = R.drawable.ic_category_fan;
    public static final int ic_category_food = R.drawable.ic_category_food;
    public static final int ic_category_friends = R.drawable.ic_category_friends;
    public static final int ic_category_gaming = R.drawable.ic_category_gaming;
    public static final int ic_category_health = R.drawable.ic_category_health;
    public static final int ic_category_interests = R.drawable.ic_category_interests;
    public static final int ic_category_movie = R.drawable.ic_category_movie;
    public static final int ic_category_music = R.drawable.ic_category_music;
    public static final int ic_category_neighbourhood = R.drawable.ic_category_neighbourhood;
    public static final int ic_category_none = R.drawable.ic_category_none;
    public static final int ic_category_parties = R.drawable.ic_category_parties;
    public static final int ic_category_pub = R.drawable.ic_category_pub;
    public static final int ic_category_school = R.drawable.ic_category_school;
    public static final int ic_category_service = R.drawable.ic_category_service;
    public static final int ic_category_spiritual = R.drawable.ic_category_spiritual;
    public static final int ic_category_sports = R.drawable.ic_category_sports;
    public static final int ic_category_travel = R.drawable.ic_category_travel;
    public static final int ic_category_user_group = R.drawable.ic_category_user_group;
    public static final int ic_status_active = R.drawable.ic_status_active;
    public static final int ic_status_cancelled = R.drawable.ic_status_cancelled;
    public static final int ic_status_complete = R.drawable.ic_status_complete;
    public static final int ic_status_draft = R.drawable.ic_status_draft;
    public static final int ic_status_failed = R.drawable.ic_status_failed;
    public static final int ic_status_inactive = R.drawable.ic_status_inactive;
    public static final int ic_status_live = R.drawable.ic_status_live;
    public static final int ic_status_pending = R.drawable.ic_status_pending;
    public static final int error = R.drawable.ic_empty;
    public static final int homeIcon = R.drawable.ic_arrow_back_24;
    public static final int leaveGroup = R.drawable.ic_leave;
}
