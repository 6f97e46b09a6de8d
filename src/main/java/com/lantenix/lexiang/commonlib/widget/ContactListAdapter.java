package com.lantenix.lexiang.commonlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.lantenix.lexiang.commonlib.widget.pinyin.PinYin;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an indexed list of ContactItemInterface items. Each item belongs to the section of
 * the first letter of its index key (the pinyin's first letter for a Chinese key, "#" when there
 * is no letter); ContactListViewImpl's index bar jumps to a section through the SectionIndexer
 * methods. Subclasses fill a row through populateDataForRow. In search mode the index is off.
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {

	public static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private final int resource;
	private boolean inSearchMode = false;
	private final String[] sections;

	public ContactListAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items == null ? new ArrayList<ContactItemInterface>() : items);
		this.resource = resource;
		sections = new String[SECTIONS.length()];
		for (int i = 0; i < SECTIONS.length(); i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	/** Fills the row view with the item's data. */
	public abstract void populateDataForRow(View rowView, ContactItemInterface item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		populateDataForRow(rowView, getItem(position), position);
		return rowView;
	}

	/** The section letter of an item: A–Z, or "#". */
	public static String sectionOf(ContactItemInterface item) {
		String key = item == null ? null : item.getItemForIndex();
		if (key == null || key.trim().length() == 0) {
			return "#";
		}
		char first = key.trim().charAt(0);
		String letter;
		if (first < 128) {
			letter = String.valueOf(first);
		} else {
			String pinyin = PinYin.getPinYin(String.valueOf(first));
			letter = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
		}
		letter = letter.toUpperCase();
		return (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') ? letter : "#";
	}

	@Override
	public Object[] getSections() {
		return inSearchMode ? new String[0] : sections;
	}

	/** The first row of that section, or of the nearest following section that has rows. */
	@Override
	public int getPositionForSection(int section) {
		if (inSearchMode || getCount() == 0) {
			return 0;
		}
		for (int s = Math.max(0, section); s < sections.length; s++) {
			for (int i = 0; i < getCount(); i++) {
				if (sectionOf(getItem(i)).equals(sections[s])) {
					return i;
				}
			}
		}
		return getCount() - 1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (inSearchMode || position < 0 || position >= getCount()) {
			return 0;
		}
		return SECTIONS.indexOf(sectionOf(getItem(position)));
	}
}
