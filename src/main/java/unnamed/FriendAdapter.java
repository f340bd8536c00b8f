/*
 * ListView adapter that flattens letter groups into one row sequence. Each group takes one header
 * row plus one row per friend. getCount, getItem and getPositionForLetter all walk the groups in
 * that same layout, so they must change together. Header rows show the letter and cannot be
 * clicked; friend rows show the friend's name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的好友列表：有好友的组先出一行字母标题（类型 0），再出组内好友（类型 1）。
 */
public class FriendAdapter extends BaseAdapter {

	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_FRIEND = 1;

	private Context context;
	private List<FriendCategory> categories = new ArrayList<FriendCategory>();

	public FriendAdapter(Context context, List<FriendCategory> categories) {
		this.context = context;
		setCategories(categories);
	}

	public void setCategories(List<FriendCategory> categories) {
		// Copies the outer list and drops empty groups, because an empty group would still produce
		// a header row. The group objects and their friend lists are the caller's own.
		this.categories = new ArrayList<FriendCategory>();
		for (FriendCategory category : categories) {
			if (!category.getFriends().isEmpty()) {
				this.categories.add(category);
			}
		}
		notifyDataSetChanged();
	}

	/** 字母标题行的位置，没有该字母的组时为 -1 */
	public int getPositionForLetter(String letter) {
		int position = 0;
		for (FriendCategory category : categories) {
			if (category.getLetter().equals(letter)) {
				return position;
			}
			// Skips the header plus this group's friends: with group A of 2 friends and group B of
			// 1, B's header is at position 3.
			position += category.getFriends().size() + 1;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (FriendCategory category : categories) {
			count += category.getFriends().size() + 1;
		}
		return count;
	}

	/** 标题行给出字母（String），好友行给出 FriendInfo */
	@Override
	public Object getItem(int position) {
		for (FriendCategory category : categories) {
			if (position == 0) {
				return category.getLetter();
			}
			// Position 0 within a group is its header and 1..n are its friends. In the A(2), B(1)
			// example, position 4 becomes 1 after subtracting 3 and returns B's only friend.
			if (position <= category.getFriends().size()) {
				return category.getFriends().get(position - 1);
			}
			position -= category.getFriends().size() + 1;
		}
		// Positions past the end give null, which getItemViewType then treats as a friend row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof String ? TYPE_CATEGORY : TYPE_FRIEND;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_FRIEND;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof String) {
			// A recycled view always matches the row type, because getViewTypeCount and
			// getItemViewType split the rows into the two layouts.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_category, parent, false);
			}
			((TextView) convertView.findViewById(R.id.category_letter)).setText((String) item);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.contact_category_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.content)).setText(((FriendInfo) item).getFriendName());
		}
		return convertView;
	}
}
