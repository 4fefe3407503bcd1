/*
 * Static helpers for the community screens that keep no state: first-letter capitalising, fixed
 * lists of action names for community, owner and manager actions, mapping from category label to
 * icon, a number chosen by screen size, and the choice of status icon from a send state and a
 * status text. Each list helper builds a new list on every call, so callers may change the list
 * they get back.
 */
package com.synetra.community.communities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.synetra.community.DrawableIds;
import com.synetra.community.util.ScreenSize;

import java.util.ArrayList;

public class CommunityUtils {

    /**
     * Upper-cases only the first character and leaves the rest as it is, so "club night" becomes
     * "Club night"; null and empty strings come back unchanged.
     */
    public static String capitalize(String str) {
        if (str == null) {
            return str;
        }
        if (!str.isEmpty()) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        return str;
    }

    /**
     * Same five actions, in the same order, as the start of getOwnerActions, but without leave.
     */
    public static ArrayList<String> getCommunityActions() {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            arrayList.add("edit");
            arrayList.add("approve");
            arrayList.add("draft");
            arrayList.add("complete");
            arrayList.add("delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Matches the label exactly and with case, so "School" gets the school icon while "school"
     * falls to the default. "Work" and any unknown label share the default icon; a null label
     * throws NullPointerException, because a switch on a null String does.
     */
    public static int getCategoryIconRes(String str) {
        switch (str) {
            case "School":
                return DrawableIds.ic_category_school;
            case "Sports":
                return DrawableIds.ic_category_sports;
            case "Interests":
                return DrawableIds.ic_category_interests;
            case "College":
                return DrawableIds.ic_category_college;
            case "Business":
                return DrawableIds.ic_category_business;
            case "Diverse":
                return DrawableIds.ic_category_diverse;
            case "Health & Fitness":
                return DrawableIds.ic_category_health;
            case "Neighbourhood":
                return DrawableIds.ic_category_neighbourhood;
            case "Service":
                return DrawableIds.ic_category_service;
            case "Spiritual":
                return DrawableIds.ic_category_spiritual;
            case "Fan":
                return DrawableIds.ic_category_fan;
            case "Club":
                return DrawableIds.ic_category_club;
            case "Food":
                return DrawableIds.ic_category_food;
            case "None":
                return DrawableIds.ic_category_none;
            case "Pub Cafe Restaurant":
                return DrawableIds.ic_category_pub;
            case "Class":
                return DrawableIds.ic_category_class;
            case "Event":
                return DrawableIds.ic_category_event;
            case "Movie":
                return DrawableIds.ic_category_movie;
            case "Music":
                return DrawableIds.ic_category_music;
            case "Parties":
                return DrawableIds.ic_category_parties;
            case "Friends":
                return DrawableIds.ic_category_friends;
            case "Coffee Mug":
                return DrawableIds.ic_category_coffee;
            case "Holidays & Travel":
                return DrawableIds.ic_category_travel;
            case "User Group":
                return DrawableIds.ic_category_user_group;
            case "Family":
                return DrawableIds.ic_category_family;
            case "Gaming":
                return DrawableIds.ic_category_gaming;
            case "Work":
            default:
                return DrawableIds.ic_category_default;
        }
    }

    public static ArrayList<String> getManagerActions() {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            arrayList.add("makemember");
            arrayList.add("makemanager");
            arrayList.add("delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The community action list with leave added at the end.
     */
    public static ArrayList<String> getOwnerActions() {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            arrayList.add("edit");
            arrayList.add("approve");
            arrayList.add("draft");
            arrayList.add("complete");
            arrayList.add("delete");
            arrayList.add("leave");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Checks size classes from small upward and returns the number for the first match, giving 5
     * also when none of them match.
     */
    public static int getMembershipState(Context context) {
        ScreenSize screenSize = new ScreenSize();
        if (screenSize.isSmallScreen(context)) {
            return 3;
        }
        if (screenSize.isNormalScreen(context)) {
            return 5;
        }
        if (screenSize.isLargeScreen(context)) {
            return 6;
        }
        if (screenSize.isXLargeScreen(context)) {
            return 7;
        }
        return 5;
    }

    /**
     * Chooses and applies a status icon. sentState is compared with MessageStatus codes: pending
     * and sending both show the pending icon, failed shows the failed icon, and any other code
     * clears the image and hides the view. Only for sent does the status text matter; it is
     * compared after lower-casing, so "LIVE" and "live" both give the live icon.
     */
    public static void setStatusIcon(int sentState, String status, ImageView imageView) {
        int iconRes;
        try {
            if (sentState == MessageStatus.pending.getCode()) {
                imageView.setVisibility(View.VISIBLE);
                iconRes = DrawableIds.ic_status_pending;
            } else if (sentState == MessageStatus.sending.getCode()) {
                imageView.setVisibility(View.VISIBLE);
                iconRes = DrawableIds.ic_status_pending;
            } else if (sentState == MessageStatus.sent.getCode()) {
                // With a null status the image is cleared and the view is removed from the layout.
                if (status == null || imageView == null) {
                    imageView.setImageResource(0);
                    imageView.setVisibility(View.GONE);
                    return;
                }
                imageView.setVisibility(View.VISIBLE);
                switch (status.toLowerCase()) {
                    case "live":
                        iconRes = DrawableIds.ic_status_live;
                        break;
                    case "active":
                        iconRes = DrawableIds.ic_status_active;
                        break;
                    case "draft":
                        iconRes = DrawableIds.ic_status_draft;
                        break;
                    case "complete":
                        iconRes = DrawableIds.ic_status_complete;
                        break;
                    case "cancelled":
                        iconRes = DrawableIds.ic_status_cancelled;
                        break;
                    case "inactive":
                        iconRes = DrawableIds.ic_status_inactive;
                        break;
                    // An unknown status keeps the view's layout space with INVISIBLE and leaves
                    // the previous image in place, unlike the GONE paths.
                    default:
                        imageView.setVisibility(View.INVISIBLE);
                        return;
                }
            } else if (sentState == MessageStatus.failed.getCode()) {
                imageView.setVisibility(View.VISIBLE);
                iconRes = DrawableIds.ic_status_failed;
            } else {
                imageView.setImageResource(0);
                imageView.setVisibility(View.GONE);
                return;
            }
            // Reached only by the branches that chose an icon; the early returns skip it.
            imageView.setImageResource(iconRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
