/*
 * Wraps an editor's input connection so that rich content committed by a keyboard becomes a
 * ContentInfoCompat and is offered to the handler's target view. If the view's receive-content
 * path takes all of it, the commit reports success. Otherwise, or when the read permission cannot
 * be obtained, the call goes on to the wrapped connection.
 */
package picker;

import app.render.BuildState;
import app.render.ContentInfoBuilder;
import app.render.ContentInfoBuilderImpl;
import app.render.ContentInfoCompat;
import app.render.ViewAttrHelper;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import widget.ContentHost;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final PickResultHandler handler;

    public ContentInputConnection(InputConnection inputConnection, PickResultHandler pickResultHandler) {
        // Passing false keeps the wrapped connection fixed for this wrapper's whole life.
        super(inputConnection, false);
        this.handler = pickResultHandler;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int i2, Bundle bundle) {
        BuildState contentInfo;
        if (inputContentInfo == null) {
            contentInfo = null;
        } else {
            contentInfo = new BuildState(6, new BuildState(5, inputContentInfo));
        }
        PickResultHandler pickResultHandler = this.handler;
        Bundle extras;
        // Flag bit 1 is the read-URI permission grant. The permission is requested before the
        // content is passed on, and the info is added to a copy of the extras so that the caller's
        // bundle is not changed.
        if ((i2 & 1) != 0) {
            try {
                ((InputContentInfo) ((BuildState) contentInfo.value).value).requestPermission();
            } catch (Exception e2) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e2);
                // Without the permission the receiver could not read the URI, so the commit is
                // left to the wrapped connection.
                return super.commitContent(inputContentInfo, i2, bundle);
            }
            InputContentInfo inputContentInfo2 = (InputContentInfo) ((BuildState) contentInfo.value).value;
            if (bundle == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(bundle);
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo2);
        } else {
            extras = bundle;
        }
        BuildState wrapped = (BuildState) contentInfo.value;
        // The clip carries the content's description and a single item holding its URI; the link
        // URI and the extras are set on the builder.
        ClipData clipData = new ClipData(((InputContentInfo) wrapped.value).getDescription(), new ClipData.Item(((InputContentInfo) wrapped.value).getContentUri()));
        ContentInfoBuilder builder;
        // API 31 and later use the platform-backed builder, and older versions use the compat
        // builder with the same fields. Source 2 marks the content as coming from an input method.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new BuildState(clipData, 2);
        } else {
            ContentInfoBuilderImpl builderImpl = new ContentInfoBuilderImpl();
            builder = builderImpl;
            builderImpl.clip = clipData;
            builderImpl.source = 2;
        }
        builder.setLinkUri(((InputContentInfo) wrapped.value).getLinkUri());
        builder.setExtras(extras);
        ContentInfoCompat build = builder.build();
        // A null result means the target consumed all of the content, so the commit is reported as
        // done; any content left over goes to the wrapped connection.
        if (ViewAttrHelper.performReceiveContent((ContentHost) pickResultHandler.target, build) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i2, bundle);
    }
}
