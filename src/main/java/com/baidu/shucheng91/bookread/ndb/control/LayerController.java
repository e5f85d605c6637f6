/*
 * layers keeps every registered view in order, and stack keeps the shown ones from bottom to top.
 * Every change to the stack ends in refresh. For example, with layers A, B and C: clear gives A,
 * push C gives A C, push B gives A C B, pushing C again moves it to the top (A B C), and pop
 * leaves A B with C gone.
 */
package com.baidu.shucheng91.bookread.ndb.control;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of layers of the magazine reader, all children of one container: the first layer
 * added is the base (thumbnail); others are pushed over it and popped off again. Only the layers
 * on the stack are visible.
 */
public final class LayerController {

	private final ViewGroup container;
	private final List<View> layers = new ArrayList<View>();
	private final List<View> stack = new ArrayList<View>();

	public LayerController(ViewGroup container) {
		this.container = container;
	}

	/** Adds the layers to the container (the first is the base layer). */
	public void addLayers(View... views) {
		for (View v : views) {
			// Null and already registered views are skipped. A view that already has a parent is
			// registered but not added to the container.
			if (v == null || layers.contains(v)) {
				continue;
			}
			layers.add(v);
			if (v.getParent() == null) {
				container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** Back to the base layer alone. */
	public void clear() {
		stack.clear();
		if (!layers.isEmpty()) {
			// With no layers registered the stack stays empty, and getTopView returns null.
			stack.add(layers.get(0));
		}
		refresh();
	}

	public void push(View view) {
		if (view == null) {
			return;
		}
		// Removing the view first keeps each view on the stack only once, so pushing a shown layer
		// moves it to the top.
		stack.remove(view);
		stack.add(view);
		if (view.getParent() == null) {
			container.addView(view);
		} else {
			view.bringToFront();
		}
		refresh();
	}

	/** Removes the top layer; the base layer stays. */
	public void pop() {
		// A stack of one keeps its base, and an empty stack stays empty.
		if (stack.size() > 1) {
			stack.remove(stack.size() - 1);
		}
		refresh();
	}

	public View getTopView() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public int getLayerCount() {
		return stack.size();
	}

	/** True when the top layer is one of views. */
	public boolean isShowing(View... views) {
		View top = getTopView();
		for (View v : views) {
			if (v != null && v == top) {
				return true;
			}
		}
		return false;
	}

	/** Shows the layers on the stack and hides the others. */
	public void refresh() {
		for (View v : layers) {
			v.setVisibility(stack.contains(v) ? View.VISIBLE : View.GONE);
		}
		// bringToFront is called in stack order, so the last pushed view ends up frontmost.
		for (View v : stack) {
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
		container.requestLayout();
		container.invalidate();
	}
}
