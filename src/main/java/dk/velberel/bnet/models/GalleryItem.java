/*
 * Groups MediaItem objects under one date and tracks which of them are selected, reading and
 * setting each item's own selected flag rather than keeping a separate selection.
 */
package dk.velberel.bnet.models;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Date;

public class GalleryItem {
	private Date date;
	private ArrayList<MediaItem> items;

	public GalleryItem(Date date) {
		this.date = date;
		this.items = new ArrayList<>();
	}

	public void addMediaItem(MediaItem item) {
		items.add(item);
	}

	public Date getDate() {
		return date;
	}

	public ArrayList<MediaItem> getItems() {
		return items;
	}

	/**
	 * Builds a new list on each call, so adding to or removing from the result leaves items
	 * unchanged.
	 */
	public ArrayList<MediaItem> getSelectedItems() {
		ArrayList<MediaItem> selectedItems = new ArrayList<MediaItem>();
		for (MediaItem item : this.items) {
			if (item.isSelected()) {
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	/**
	 * An empty group counts as all selected, since the loop never clears the flag.
	 */
	public boolean isAllSelected() {
		boolean allSelected = true;
		for (MediaItem item : this.items) {
			if (!item.isSelected()) {
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}

	public void setAllSelected(boolean selected) {
		for (MediaItem item : this.items) {
			item.setSelected(selected);
		}
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setItems(ArrayList<MediaItem> items) {
		this.items = items;
	}

	/**
	 * which indexes items directly; an index out of range throws IndexOutOfBoundsException.
	 */
	public void setSelection(int which, boolean ischecked) {
		items.get(which).setSelected(ischecked);
	}
}
