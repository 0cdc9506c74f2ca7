/*
 * Root layout of the promo dialog. On each configuration change it reaches, it asks the owner's
 * manager for a debounced redraw instead of rebuilding itself.
 */
package io.avm.license;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

public final class ConfigAwareLayout extends LinearLayout {
    public final PromoDialog owner;

    public ConfigAwareLayout(PromoDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.owner.manager.scheduleRefresh();
    }
}
