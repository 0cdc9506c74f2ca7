package R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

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
     * the setters cast builder to f.c_2, so they work only on a context-built instance.
     */
    public final int themeId;
    public final Object builder;

    public DialogBuilder(ArrayList arrayList) {
        this.themeId = 0;
        this.builder = arrayList;
    }

    public DialogBuilder() {
        this.themeId = 1;
        this.builder = Collections.singletonList(null);
    }

    public DialogBuilder(int theme, List list) {
        this.themeId = theme;
        this.builder = list;
    }

    public DialogBuilder(Context context) {
        int theme = f.g.j(context, 0);
        // The themed wrapper context is the one that the alert params hold and use for text
        // lookups.
        this.builder = new f.c_2(new ContextThemeWrapper(context, f.g.j(context, theme)));
        this.themeId = theme;
    }

    public f.g build() {
        int listItemLayout;
        f.c_2 alertParams = (f.c_2) this.builder;
        f.g dialog = new f.g(alertParams.a, this.themeId);
        View customView = alertParams.e;
        f.f_2 alertController = dialog.f_3;
        // A custom view replaces the title and icon; message, buttons and list still apply.
        if (customView != null) {
            alertController.w = customView;
        } else {
            CharSequence title = alertParams.d;
            if (title != null) {
                alertController.d = title;
                // The text is kept in the controller even when its view does not exist yet; only
                // an existing view is updated now.
                TextView textView = alertController.u;
                if (textView != null) {
                    textView.setText(title);
                }
            }
            Drawable icon = alertParams.c;
            if (icon != null) {
                alertController.s = icon;
                ImageView imageView = alertController.t;
                if (imageView != null) {
                    imageView.setVisibility(0);
                    alertController.t.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = alertParams.f;
        if (message != null) {
            alertController.e_3 = message;
            TextView textView2 = alertController.v;
            if (textView2 != null) {
                textView2.setText(message);
            }
        }
        CharSequence positiveText = alertParams.g;
        if (positiveText != null) {
            // -1, -2 and -3 are the positive, negative and neutral button ids of DialogInterface.
            alertController.c(-1, positiveText, alertParams.h);
        }
        CharSequence negativeText = alertParams.i;
        if (negativeText != null) {
            alertController.c(-2, negativeText, alertParams.j);
        }
        CharSequence neutralText = alertParams.k;
        if (neutralText != null) {
            alertController.c(-3, neutralText, alertParams.l);
        }
        // A list is built when items (q) or an adapter (r) is set; a given adapter takes priority
        // over the items.
        if (alertParams.q != null || alertParams.r != null) {
            listItemLayout = alertController.A;
            AlertController$RecycleListView recycleListView = (AlertController$RecycleListView) alertParams.b.inflate(listItemLayout, null);
            // With u set, the list uses layout B and single-choice mode (1); otherwise layout C
            // and no choice mode.
            int itemLayout = alertParams.u ? alertController.B : alertController.C;
            Object adapter = alertParams.r;
            if (adapter == null) {
                f.e_2 choiceAdapter = new f.e_2(alertParams.a, itemLayout, android.R.id.text1, alertParams.q);
                adapter = choiceAdapter;
            }
            alertController.x = (ListAdapter) adapter;
            alertController.y = alertParams.v;
            if (alertParams.s != null) {
                recycleListView.setOnItemClickListener(new f.b_2(alertParams, alertController));
            }
            if (alertParams.u) {
                recycleListView.setChoiceMode(1);
            }
            alertController.f = recycleListView;
        }
        View contentView = alertParams.t;
        if (contentView != null) {
            alertController.g = contentView;
            alertController.h = false;
        }
        // Touching outside cancels only a dialog that is cancelable.
        dialog.setCancelable(alertParams.m);
        if (alertParams.m) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(alertParams.n);
        dialog.setOnDismissListener(alertParams.o);
        j.o_2 keyListener = alertParams.p;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }
        return dialog;
    }

    /**
     * Setters resolve resource text through the params' themed context right away.
     */
    public void setMessage(int i) {
        f.c_2 alertParams = (f.c_2) this.builder;
        alertParams.f = alertParams.a.getText(i);
    }

    public void setNegativeButton(int i, DialogInterface.OnClickListener onClickListener) {
        f.c_2 alertParams = (f.c_2) this.builder;
        alertParams.i = alertParams.a.getText(i);
        alertParams.j = onClickListener;
    }

    public void setNeutralButton(int i, DialogInterface.OnClickListener onClickListener) {
        f.c_2 alertParams = (f.c_2) this.builder;
        alertParams.k = alertParams.a.getText(i);
        alertParams.l = onClickListener;
    }

    public void setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
        f.c_2 alertParams = (f.c_2) this.builder;
        alertParams.g = alertParams.a.getText(i);
        alertParams.h = onClickListener;
    }

    public void setTitle(int i) {
        f.c_2 alertParams = (f.c_2) this.builder;
        alertParams.d = alertParams.a.getText(i);
    }

    /**
     * Each call builds and shows a new dialog from the same parameters.
     */
    public f.g show() {
        f.g build = build();
        build.show();
        return build;
    }
}
