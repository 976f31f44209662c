/*
 * Stand-in for the target-tooltip library (it.sephiroth.android.library.tooltip), which the
 * registry does not serve. It holds only what this app calls: a Builder describing a text
 * tooltip anchored under a view, and make(...).show() showing it in a PopupWindow that closes on
 * the touches its ClosePolicy names or after its timeout. The style given to withStyleId is
 * applied to the tooltip's TextView as its default style, so it is read for the standard
 * TextView attributes (background, padding, text colour...); the library's own attributes are
 * not read and no arrow or overlay is drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public enum Gravity {
        BOTTOM
    }

    public static class ClosePolicy {
        boolean insideClose;
        boolean outsideClose;

        /** Whether a touch on the tooltip closes it; the touch is never consumed here. */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            return this;
        }

        /** Whether a touch outside the tooltip closes it; the touch also reaches the views below. */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            return this;
        }
    }

    public static class Builder {
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        int maxWidth;
        int styleId;

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        public Builder closePolicy(ClosePolicy closePolicy, long showDuration) {
            this.closePolicy = closePolicy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Accepted for the app's call; this stand-in draws no arrow. */
        public Builder withArrow(boolean withArrow) {
            return this;
        }

        /** Accepted for the app's call; this stand-in draws no overlay. */
        public Builder withOverlay(boolean withOverlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Builder builder;
        private final PopupWindow popupWindow;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(builder.closePolicy.outsideClose);
            if (builder.closePolicy.insideClose) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        }

        public void show() {
            popupWindow.showAsDropDown(builder.anchor);
            if (builder.showDuration > 0) {
                builder.anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, builder.showDuration);
            }
        }
    }
}
