package net.quaritor.snap.module.cordova.imageannotation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container whose panel (its last child) slides up over the content (its first child). Collapsed,
 * the panel is out of sight; expanded, it covers the content. The scrollable view is the list
 * inside the panel.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private View scrollableView;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        panelState = state;
        if (getChildCount() > 1) {
            View panel = getChildAt(getChildCount() - 1);
            panel.setVisibility(state == PanelState.EXPANDED || state == PanelState.ANCHORED ? VISIBLE : GONE);
        }
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public View getScrollableView() {
        return scrollableView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPanelState(panelState);
    }
}
