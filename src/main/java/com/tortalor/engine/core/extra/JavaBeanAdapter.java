/*
 * Backs a list view with its own copy of beans; add, addAll, remove and clear change that copy and
 * call notifyDataSetChanged so the list redraws. getView inflates the row layout only for a new
 * row, stores a ViewHolder on it as a tag keyed by the layout id, and passes the holder and the
 * bean to the subclass's bindView. ViewHolder caches each child it finds by id, so a recycled row
 * skips the lookup.
 */
package com.tortalor.engine.core.extra;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list adapter over beans of type T: each row inflates the given layout and is filled by
 * bindView.
 */
public abstract class JavaBeanAdapter<T> extends BaseAdapter {

	private final Context context;
	private final int layout;
	private final List<T> items;

	protected JavaBeanAdapter(Context context, int layout) {
		this(context, layout, new ArrayList<T>());
	}

	protected JavaBeanAdapter(Context context, int layout, List<T> items) {
		this.context = context;
		this.layout = layout;
		// Copies the list, so later changes to the caller's list are not seen here and the
		// adapter's changes do not reach it.
		this.items = new ArrayList<T>(items);
	}

	protected abstract void bindView(int position, ViewHolder holder, T item);

	protected Context getContext() {
		return context;
	}

	public void add(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> collection) {
		items.addAll(collection);
		notifyDataSetChanged();
	}

	public void addAll(T... array) {
		Collections.addAll(items, array);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	protected void remove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Null for a position outside the list.
	 */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id shifts when an item before it is added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself; parent is passed only
			// for its layout params.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			holder = new ViewHolder(convertView);
			// The layout id is used as the tag key, since setTag(int, Object) needs a resource id
			// as key; the same key reads the holder back below.
			convertView.setTag(layout, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(layout);
		}
		bindView(position, holder, getItem(position));
		return convertView;
	}

	/**
	 * The views of one row, each looked up once.
	 */
	public static class ViewHolder {
		private final View root;
		private final SparseArray<View> views = new SparseArray<View>();

		ViewHolder(View root) {
			this.root = root;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			// On a miss the view is looked up under root and cached; an id absent from the row
			// stores null, so that id is searched again on the next call.
			View view = views.get(id);
			if (view == null) {
				view = root.findViewById(id);
				views.put(id, view);
			}
			// Unchecked cast: a wrong V fails with ClassCastException where the caller assigns the
			// result.
			return (V) view;
		}
	}
}
