// Stand-in for the GuideView library's GuideBuilder: collects the target, the look of the mask and
// the components, and builds the Guide.
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}

	View target;
	int alpha = 255;
	int corner;
	int graphStyle = Component.ROUNDRECT;
	boolean overlayTarget;
	boolean outsideTouchable;
	int paddingLeft, paddingRight;
	final List<Component> components = new ArrayList<Component>();
	OnVisibilityChangedListener listener;

	public GuideBuilder setTargetView(View target) {
		this.target = target;
		return this;
	}

	/** Mask opacity, 0 to 255. */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = Math.max(0, Math.min(255, alpha));
		return this;
	}

	public GuideBuilder setHighTargetGraphStyle(int style) {
		graphStyle = style;
		return this;
	}

	/** Corner radius of the highlight, px. */
	public GuideBuilder setHighTargetCorner(int corner) {
		this.corner = corner;
		return this;
	}

	/** true covers the target with the mask too. */
	public GuideBuilder setOverlayTarget(boolean overlay) {
		overlayTarget = overlay;
		return this;
	}

	/** true lets touches reach the views under the mask. */
	public GuideBuilder setOutsideTouchable(boolean touchable) {
		outsideTouchable = touchable;
		return this;
	}

	public GuideBuilder setHighTargetPaddingLeft(int padding) {
		paddingLeft = padding;
		return this;
	}

	public GuideBuilder setHighTargetPaddingRight(int padding) {
		paddingRight = padding;
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		this.listener = listener;
		return this;
	}

	public GuideBuilder addComponent(Component component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		return new Guide(this);
	}
}
