// Stand-in for jp.wasabeef recyclerview-animators (not served for the support RecyclerView).
// Only the members this app calls; the items appear without an animation.
package jp.wasabeef.recyclerview.animators.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Wraps an adapter: every call is handed on to it, and every data change it announces is
 * announced again by this wrapper.
 */
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	@SuppressWarnings("unchecked")
	public AnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
		this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
		setHasStableIds(adapter.hasStableIds());
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
				notifyItemRangeChanged(positionStart, itemCount, payload);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				// RecyclerView moves one item at a time
				notifyItemMoved(fromPosition, toPosition);
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return adapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		adapter.onBindViewHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		adapter.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public int getItemCount() {
		return adapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	/**
	 * Nothing to keep: no animation is played.
	 */
	public void setFirstOnly(boolean firstOnly) {
	}

	/**
	 * Nothing to keep: no animation is played.
	 */
	public void setInterpolator(Interpolator interpolator) {
	}
}
