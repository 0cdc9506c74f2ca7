/*
 * TextView that, before each measure pass, sets its text size to the largest whole sp value from
 * 24 down to 14 at which the text fits the available width on one line.
 */
package io.avm.license;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

public final class AutoSizeTextView extends TextView {

	public final TextPaint workPaint;

	public AutoSizeTextView(Context context) {
		super(context);
		workPaint = new TextPaint();
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// With an unspecified width, or no room left after padding, the current size is kept.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && availableWidth > 0) {
			TextPaint textPaint = workPaint;
			// Sizes are tried on a copy of the paint so the view itself changes only once a size
			// is chosen.
			textPaint.set(getPaint());

			// Pick the largest size from 24sp down to 14sp at which the text fits on one line
			for (int textSp = 24; textSp >= 14; textSp--) {
				float pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp, getResources().getDisplayMetrics());
				textPaint.setTextSize(pxSize);
				// 14sp is taken even if the text still overflows. For example, text needing 300px
				// at 20sp and 270px at 18sp in a 280px width stops at 18sp.
				if (textSp == 14 || Math.ceil(Layout.getDesiredWidth(this.getText(), textPaint)) <= availableWidth) {
					// The size is set only when it differs, to avoid an extra relayout request
					// during measurement.
					if (this.getTextSize() != pxSize) {
						this.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
					}
					break;
				}
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
