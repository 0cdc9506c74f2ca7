/*
 * Error for an executable whose version is supported but which is not the disc's own executable;
 * executable keeps its name.
 */
package R;

public final class WrongExecutableException extends ErrorMessageException {
    public final String executable;

    public WrongExecutableException(String str, long j) {
        super(str + " is version " + j + ", as supported, but is not the disc's own executable", null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "executable");
        this.executable = str;
    }
}
