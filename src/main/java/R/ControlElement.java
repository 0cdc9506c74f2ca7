/*
 * Holds one on-screen control, made of a fixed identity (id, kind, value, label) and a mutable
 * placement and look (fractional x and y, size in dp, alpha, visibility, toggle state). It gives
 * equals, hashCode and toString over all ten fields.
 */
package R;

public final class ControlElement
{
    public final String id;
    public final ControlKind kind;
    public final int value;
    public final String label;
    public float xFrac;
    public float yFrac;
    public float sizeDp;
    public float alpha;
    public boolean visible;
    public boolean toggle;
	/**
	 * Visibility has no parameter of its own and comes only from the mask, so without bit 0x100
	 * visible is false. For example, mask 0x180 gives alpha 0.45 and visible true, and keeps
	 * toggle as passed.
	 */
	public ControlElement(final String id, final ControlKind controlKind, final int value, final String label, float xFrac, float yFrac, float sizeDp, float alpha, boolean toggle, final int mask) {
        // mask bits 0x80 and 0x200 reset alpha and toggle to their defaults; bit 0x100 makes the element visible
        if ((mask & 0x80) != 0x0) {
            alpha = 0.45f;
        }
        final boolean visible = (mask & 0x100) != 0x0;
        if ((mask & 0x200) != 0x0) {
            toggle = false;
        }
        this.id = id;
        this.kind = controlKind;
        this.value = value;
        this.label = label;
        this.xFrac = xFrac;
        this.yFrac = yFrac;
        this.sizeDp = sizeDp;
        this.alpha = alpha;
        this.visible = visible;
        this.toggle = toggle;
	}

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
     * Float.hashCode, so equal elements always hash alike.
     */
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ControlElement)) {
            return false;
        }
        final ControlElement controlElement = (ControlElement)o;
        return this.id.equals(controlElement.id) && this.kind == controlElement.kind && this.value == controlElement.value && this.label.equals(controlElement.label) && Float.compare(this.xFrac, controlElement.xFrac) == 0 && Float.compare(this.yFrac, controlElement.yFrac) == 0 && Float.compare(this.sizeDp, controlElement.sizeDp) == 0 && Float.compare(this.alpha, controlElement.alpha) == 0 && this.visible == controlElement.visible && this.toggle == controlElement.toggle;
    }

    /**
     * Folds the same ten fields as equals, in the same order, with multiplier 31. Because the
     * float and boolean fields are mutable, changing one while the element sits in a hash-based
     * set or map changes its hash there.
     */
    public final int hashCode() {
        return ((((((((this.id.hashCode() * 31 + this.kind.hashCode()) * 31 + Integer.hashCode(this.value)) * 31 + this.label.hashCode()) * 31 + Float.hashCode(this.xFrac)) * 31 + Float.hashCode(this.yFrac)) * 31 + Float.hashCode(this.sizeDp)) * 31 + Float.hashCode(this.alpha)) * 31 + Boolean.hashCode(this.visible)) * 31 + Boolean.hashCode(this.toggle);
    }

    /**
     * Lists every field in declaration order inside ControlElement(...).
     */
    public final String toString() {
        final String id = this.id;
        final ControlKind kind = this.kind;
        final int value = this.value;
        final String label = this.label;
        final float xFrac = this.xFrac;
        final float yFrac = this.yFrac;
        final float sizeDp = this.sizeDp;
        final float alpha = this.alpha;
        final boolean visible = this.visible;
        final boolean toggle = this.toggle;
        final StringBuilder sb = new StringBuilder("ControlElement(id=");
        sb.append(id);
        sb.append(", kind=");
        sb.append(kind);
        sb.append(", value=");
        sb.append(value);
        sb.append(", label=");
        sb.append(label);
        sb.append(", xFrac=");
        sb.append(xFrac);
        sb.append(", yFrac=");
        sb.append(yFrac);
        sb.append(", sizeDp=");
        sb.append(sizeDp);
        sb.append(", alpha=");
        sb.append(alpha);
        sb.append(", visible=");
        sb.append(visible);
        sb.append(", toggle=");
        sb.append(toggle);
        sb.append(")");
        return sb.toString();
    }
}
