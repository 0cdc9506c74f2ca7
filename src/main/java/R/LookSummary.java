package R;

/** Counters for judged looks; {@link #describe} reports them. */
public final class LookSummary {
    public int total;
    public int looks;
    public int oneColour;
    public int speckle;
    public int other;
    public SignalQuality judgement;

    /**
     * total, other and judgement do not appear in this text.
     */
    public String describe() {
        return looks + " looks judged: " + oneColour + " one colour, " + speckle + " speckle";
    }
}
