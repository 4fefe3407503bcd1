/*
 * Serializable bag of per-case view flags and paging counters, set and read field by field through
 * setters and getters. The class itself never computes, checks or links one field from another.
 * Callers own any rules between them, such as keeping pageIndex below pageCount.
 */
package app.camera.capture;

import java.io.Serializable;

public class CaseState implements Serializable {
	/**
	 * All flags start false, and the int fields start at zero, because the empty constructor sets
	 * nothing.
	 */
	boolean loaded;
	boolean pinned;
	boolean flagged;
	boolean checked;
	boolean expanded;
	boolean dirty;
	boolean selected;
	boolean paused;
	boolean refreshing;
	boolean locked;
	boolean hidden;
	boolean archived;
	/**
	 * pageCount, pageIndex and totalCount are stored exactly as given. No range or sign check is
	 * made.
	 */
	int pageCount;
	int pageIndex;
	/**
	 * viewMode is a bare int whose values are defined only by the code that sets and reads it.
	 */
	int viewMode;
	int scrollOffset;
	int totalCount;

	public CaseState() {
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isArchived() {
		return archived;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Writes the expanded field. The parameter's name notwithstanding, checked is not touched.
	 */
	public void setExpanded(boolean checked) {
		expanded = checked;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * scrollOffset and dirty, like the other fields, are written and serialized with the object.
	 */
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}
}
