package com.synetra.community.members;

/**
 * The filter state a member picker hands back to its listener unchanged.
 */
public class MemberSnapshot {
}
