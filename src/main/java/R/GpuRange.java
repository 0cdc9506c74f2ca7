/*
 * Names a vendor and an inclusive range of model numbers, and tests a Gpu against them. equals,
 * hashCode and toString are value-based over the three fields.
 */
package R;

public final class GpuRange
{
    public final String vendor;
    public final int from;
    public final int to;
	public GpuRange(final String vendor, final int from, final int to) {
		super();
        this.vendor = vendor;
        this.from = from;
        this.to = to;
	}

    /**
     * Both bounds are inclusive, so from 600 and to 699 accept models 600 and 699 but not 700, and
     * a from greater than to accepts nothing. The vendor must match exactly, case included.
     */
    public final boolean matches(final Gpu gpu) {
        return gpu.vendor.equals(vendor) && from <= gpu.model && gpu.model <= to;
    }

    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GpuRange)) {
            return false;
        }
        final GpuRange other = (GpuRange)o;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.vendor, other.vendor) && this.from == other.from && this.to == other.to;
    }

    public final int hashCode() {
        return (this.vendor.hashCode() * 31 + Integer.hashCode(this.from)) * 31 + Integer.hashCode(this.to);
    }

    public final String toString() {
        final String vendor = this.vendor;
        final int from = this.from;
        final int to = this.to;
        final StringBuilder sb = new StringBuilder("GpuRange(vendor=");
        sb.append(vendor);
        sb.append(", from=");
        sb.append(from);
        sb.append(", to=");
        sb.append(to);
        sb.append(")");
        return sb.toString();
    }
}
