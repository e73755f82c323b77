// Stand-in for CommonsWare's cwac-merge MergeAdapter (no registry serves it): one list adapter made of the added adapters and views in turn.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	/** Each piece is a ListAdapter or a single, disabled View. */
	private final List<Object> pieces = new ArrayList<Object>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	/** Set by piece(): the position inside the piece it returned. */
	private int local;

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	/**
	 * cwac-merge also has addView(View, boolean) for adding a view that is enabled; this stub has
	 * only this form, so an added view is always disabled.
	 */
	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	private static int size(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	private Object piece(int position) {
		for (Object p : pieces) {
			int n = size(p);
			if (position < n) {
				local = position;
				return p;
			}
			position -= n;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object p : pieces) {
			count += size(p);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object p = piece(position);
		return p instanceof ListAdapter ? ((ListAdapter) p).getItem(local) : p;
	}

	@Override
	public long getItemId(int position) {
		Object p = piece(position);
		return p instanceof ListAdapter ? ((ListAdapter) p).getItemId(local) : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object p = piece(position);
		return p instanceof ListAdapter ? ((ListAdapter) p).getView(local, convertView, parent) : (View) p;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Object p : pieces) {
			if (p instanceof ListAdapter) {
				count += ((ListAdapter) p).getViewTypeCount();
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int base = 0;
		for (Object p : pieces) {
			int n = size(p);
			if (position < n) {
				if (!(p instanceof ListAdapter)) {
					return IGNORE_ITEM_VIEW_TYPE;
				}
				int type = ((ListAdapter) p).getItemViewType(position);
				return type < 0 ? type : base + type;
			}
			position -= n;
			if (p instanceof ListAdapter) {
				base += ((ListAdapter) p).getViewTypeCount();
			}
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (Object p : pieces) {
			if (!(p instanceof ListAdapter) || !((ListAdapter) p).areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		Object p = piece(position);
		return p instanceof ListAdapter && ((ListAdapter) p).isEnabled(local);
	}
}
