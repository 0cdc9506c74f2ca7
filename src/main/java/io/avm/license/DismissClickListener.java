/*
 * Click handler for the dialog's dismiss controls. Both kinds call PromoManager.disable, which
 * removes the stored choice, disables the manager and detaches it.
 */
package io.avm.license;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final PromoDialog owner;

    public DismissClickListener(PromoDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.manager.disable();
                return;
            default:
                this.owner.manager.disable();
                return;
        }
    }
}
