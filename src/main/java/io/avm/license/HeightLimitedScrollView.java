/*
 * ScrollView whose height is capped at the owning dialog's maxHeight, whatever height the parent
 * offers.
 */
package io.avm.license;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class HeightLimitedScrollView extends ScrollView {
    public final PromoDialog owner;

    public HeightLimitedScrollView(PromoDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE carries the AT_MOST mode bits, so content may end up shorter than
        // maxHeight but never taller.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(this.owner.maxHeight, Integer.MIN_VALUE);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
