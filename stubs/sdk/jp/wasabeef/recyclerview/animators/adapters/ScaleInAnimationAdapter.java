// Stand-in for jp.wasabeef recyclerview-animators (not served for the support RecyclerView).
// Only the members this app calls; the items appear without an animation.
package jp.wasabeef.recyclerview.animators.adapters;

import android.support.v7.widget.RecyclerView;

public class ScaleInAnimationAdapter extends AnimationAdapter {

	public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
		super(adapter);
	}
}
