/*
 * TextView that shows HTML text and reports a touch as handled only when it lands on a link. The
 * nested movement method maps each touch to a text offset, then fires or highlights the
 * ClickableSpan there. It also sets the view's linkClicked flag, which onTouchEvent reads right
 * after super returns.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HtmlTextView extends TextView {
	boolean linkClicked;
	boolean consumeTouch = true;

	public HtmlTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before super so the flag reflects only this event; SpanLinkMovementMethod sets it,
		// so that method has to be installed with setMovementMethod for the flag to change.
		linkClicked = false;
		boolean badResult = super.onTouchEvent(event);
		// With consumeTouch on, as it is by default, a touch off a link returns false so a parent
		// can handle it.
		return consumeTouch ? linkClicked : badResult;
	}

	public void setTextViewHTML(String html) {
		Spanned sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		setText(strBuilder);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static class SpanLinkMovementMethod extends LinkMovementMethod {
		static SpanLinkMovementMethod instance;

		/**
		 * Created on the first call and shared afterwards.
		 */
		public static SpanLinkMovementMethod getInstance() {
			if (instance == null)
				instance = new SpanLinkMovementMethod();
			return instance;
		}

		public SpanLinkMovementMethod() {
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates: for example, x 50 with 10 px of
				// total left padding and scrollX 0 gives 40.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					// Only the first span at the offset is used: a down event selects its text and
					// an up event fires its onClick.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					if (widget instanceof HtmlTextView) {
						((HtmlTextView) widget).linkClicked = true;
					}
					return true;
				} else {
					// Off a link, any selection is dropped and the event goes to Touch for
					// scrolling, but false is returned whatever Touch does.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			} //action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN

			// otherwise return the default behavior
			return Touch.onTouchEvent(widget, buffer, event);
		}

	}

}
