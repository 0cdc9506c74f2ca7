/*
 * A small mutable front for AlertDialog.Builder. The setters store text, listeners and views in a
 * Params holder, and build copies each set value into a fresh AlertDialog.Builder made with the
 * stored context and themeId, then creates the dialog. Resource-id setters resolve their text
 * through the context at call time. Callers may also write Params fields directly, as
 * MainThreadAction does with message. Each build makes a new dialog from the current params.
 */
package R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects dialog parameters and builds the themed dialog from them; the constructors without a
 * context only hold a tag and a list.
 */
public final class DialogBuilder {
    /**
     * The constructors without a context keep a list in builder and a tag in themeId; build and
     * the setters use params, so they work only on a context-built instance.
     */
    public final int themeId;
    public final Object builder;
    public final Params params;

    public DialogBuilder(ArrayList list) {
        this.themeId = 0;
        this.builder = list;
        this.params = null;
    }

    /**
     * Tag 1 with a one-element list whose only element is null.
     */
    public DialogBuilder() {
        this.themeId = 1;
        this.builder = Collections.singletonList(null);
        this.params = null;
    }

    public DialogBuilder(int theme, List list) {
        this.themeId = theme;
        this.builder = list;
        this.params = null;
    }

    public DialogBuilder(Context context) {
        // The params hold the caller's context; AlertDialog.Builder themes it when it builds.
        this.params = new Params(context);
        this.builder = this.params;
        // Theme id 0 makes AlertDialog.Builder use the context's own alert dialog theme.
        this.themeId = 0;
    }

    public AlertDialog build() {
        Params alertParams = this.params;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(alertParams.context, this.themeId);
        View customView = alertParams.customTitle;
        // When a custom title view is set, title and icon are ignored.
        if (customView != null) {
            dialogBuilder.setCustomTitle(customView);
        } else {
            CharSequence title = alertParams.title;
            if (title != null) {
                dialogBuilder.setTitle(title);
            }
            Drawable icon = alertParams.icon;
            if (icon != null) {
                dialogBuilder.setIcon(icon);
            }
        }
        CharSequence message = alertParams.message;
        if (message != null) {
            dialogBuilder.setMessage(message);
        }
        CharSequence positiveText = alertParams.positiveText;
        // A button appears only when its text is set; with a null listener the button still closes
        // the dialog when pressed.
        if (positiveText != null) {
            dialogBuilder.setPositiveButton(positiveText, alertParams.positiveListener);
        }
        CharSequence negativeText = alertParams.negativeText;
        if (negativeText != null) {
            dialogBuilder.setNegativeButton(negativeText, alertParams.negativeListener);
        }
        CharSequence neutralText = alertParams.neutralText;
        if (neutralText != null) {
            dialogBuilder.setNeutralButton(neutralText, alertParams.neutralListener);
        }
        // A list is built when items or an adapter is set; a given adapter takes priority over
        // the items. With singleChoice set, the list checks checkedItem.
        if (alertParams.items != null || alertParams.adapter != null) {
            if (alertParams.singleChoice) {
                if (alertParams.adapter != null) {
                    // With the default checkedItem of -1, no row starts checked.
                    dialogBuilder.setSingleChoiceItems(alertParams.adapter, alertParams.checkedItem, alertParams.itemClickListener);
                } else {
                    dialogBuilder.setSingleChoiceItems(alertParams.items, alertParams.checkedItem, alertParams.itemClickListener);
                }
            } else if (alertParams.adapter != null) {
                dialogBuilder.setAdapter(alertParams.adapter, alertParams.itemClickListener);
            } else {
                dialogBuilder.setItems(alertParams.items, alertParams.itemClickListener);
            }
        }
        View contentView = alertParams.view;
        if (contentView != null) {
            dialogBuilder.setView(contentView);
        }
        // Cancelable and both listeners are always applied, nulls included, so by default the
        // dialog is cancelable and has no listeners.
        dialogBuilder.setCancelable(alertParams.cancelable);
        dialogBuilder.setOnCancelListener(alertParams.cancelListener);
        dialogBuilder.setOnDismissListener(alertParams.dismissListener);
        DialogInterface.OnKeyListener keyListener = alertParams.keyListener;
        if (keyListener != null) {
            dialogBuilder.setOnKeyListener(keyListener);
        }
        AlertDialog dialog = dialogBuilder.create();
        // Only cancelable dialogs are also set to close on a touch outside them.
        if (alertParams.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        return dialog;
    }

    public void setMessage(int messageId) {
        Params alertParams = this.params;
        // getText keeps any styling from the resource, unlike getString.
        alertParams.message = alertParams.context.getText(messageId);
    }

    public void setMessage(CharSequence message) {
        this.params.message = message;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        Params alertParams = this.params;
        alertParams.negativeText = alertParams.context.getText(textId);
        // A null listener is allowed; see build.
        alertParams.negativeListener = onClickListener;
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.params.negativeText = text;
        this.params.negativeListener = onClickListener;
    }

    public void setNeutralButton(int textId, DialogInterface.OnClickListener onClickListener) {
        Params alertParams = this.params;
        alertParams.neutralText = alertParams.context.getText(textId);
        alertParams.neutralListener = onClickListener;
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.params.neutralText = text;
        this.params.neutralListener = onClickListener;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
        Params alertParams = this.params;
        alertParams.positiveText = alertParams.context.getText(textId);
        alertParams.positiveListener = onClickListener;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.params.positiveText = text;
        this.params.positiveListener = onClickListener;
    }

    public void setTitle(int titleId) {
        Params alertParams = this.params;
        alertParams.title = alertParams.context.getText(titleId);
    }

    public void setTitle(CharSequence title) {
        this.params.title = title;
    }

    public void setView(View view) {
        this.params.view = view;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.params.items = items;
        this.params.itemClickListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.params.cancelable = cancelable;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.params.cancelListener = listener;
    }

    /**
     * Builds afresh on each call, so changes made after an earlier show apply to the next dialog.
     */
    public AlertDialog show() {
        AlertDialog dialog = build();
        dialog.show();
        return dialog;
    }

    /** What the callers set before build: the parts of an AlertDialog.Builder. */
    public static final class Params {
        /**
         * Resolves resource ids in the setters and is the base context of the AlertDialog.Builder.
         */
        public final Context context;
        public Drawable icon;
        public CharSequence title;
        public View customTitle;
        public CharSequence message;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener neutralListener;
        /**
         * True by default, so back and an outside touch close the dialog unless
         * setCancelable(false) is called.
         */
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public CharSequence[] items;
        /**
         * When both this and items are set, build uses the adapter.
         */
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemClickListener;
        public View view;
        /**
         * No setter here sets this; only a direct write selects the single-choice list.
         */
        public boolean singleChoice;
        public int checkedItem = -1;

        public Params(Context context) {
            this.context = context;
        }
    }
}
