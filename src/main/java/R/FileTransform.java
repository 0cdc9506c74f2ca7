/*
 * Wraps StatsPatcher.patchStatsFiles as a Kotlin one-argument function value, so it can be passed
 * where a callback taking a File is expected. kind is fixed at construction and picks the
 * PictureCodec.
 */
package R;

import java.io.File;

/**
 * One class serves three callbacks. kind 0, 1 and any other value pass a PictureCodec of kind 13,
 * 12 and 11 to StatsPatcher.patchStatsFiles.
 */
public final class FileTransform extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1
{
    public final int kind;

	/**
	 * Passes arity, receiver, owner, name and signature to FunctionReferenceImpl with flags 0, and
	 * keeps kind only to choose the branch in invoke.
	 */
	public FileTransform(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int kind) {
        super(arity, receiver, owner, name, signature, 0);
        this.kind = kind;
	}

    @Override
    public final Object invoke(Object p0) {
        switch (kind)
        {
            case 0:
            {
                // A null argument fails here, before any patching starts.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
                return StatsPatcher.patchStatsFiles((File)p0, new app.render.PictureCodec(13));
            }
            case 1:
            {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
                return StatsPatcher.patchStatsFiles((File)p0, new app.render.PictureCodec(12));
            }
            default:
            {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
                return StatsPatcher.patchStatsFiles((File)p0, new app.render.PictureCodec(11));
            }
        }
    }
}
