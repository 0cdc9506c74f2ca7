package R;

import java.util.Locale;

public final class DiscImage {
    public final DiscSize disc;
    public final long filesEnd;
    public final String name;
    public final long bytes;
    public final long partitionOffset;

    public DiscImage(String image, DiscSize discSize, long bytes, long partitionOffset, long filesEnd) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(image, "image");
        this.name = image;
        this.disc = discSize;
        this.bytes = bytes;
        this.partitionOffset = partitionOffset;
        this.filesEnd = filesEnd;
    }

    public final DiscLayout layout() {
        DiscSize discSize = this.disc;
        long wholeBytes = discSize.wholeBytes;
        long partitionBytes = discSize.partitionBytes;
        // WHOLE means the file is the full disc: its length equals wholeBytes and its partition
        // starts at partitionBytes.
        if (this.bytes == wholeBytes && this.partitionOffset == partitionBytes) {
            return DiscLayout.WHOLE;
        }
        // PARTITION means the file holds only the game partition, sized wholeBytes minus
        // partitionBytes and starting at offset 0; e.g. wholeBytes 1000 and partitionBytes 200
        // call for an 800-byte file at offset 0.
        if (this.bytes == wholeBytes - partitionBytes && this.partitionOffset == 0) {
            return DiscLayout.PARTITION;
        }
        return DiscLayout.OTHER;
    }

    public final boolean isComplete() {
        if (layout() != DiscLayout.OTHER && cutShortBytes() == 0) {
            return true;
        }
        return false;
    }

    public final long cutShortBytes() {
        // E.g. filesEnd 900 and bytes 800 give 100 missing bytes.
        long missing = this.filesEnd - this.bytes;
        // Clamped so that a file longer than filesEnd reports no shortfall instead of a negative
        // one.
        if (missing < 0) {
            return 0;
        }
        return missing;
    }

    @Override
    public final String toString() {
        String cutShort;
        String hexString = Long.toHexString(this.partitionOffset);
        DiscSize discSize = this.disc;
        long partitionSize = discSize.wholeBytes - discSize.partitionBytes;
        String layoutName = layout().name().toLowerCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(layoutName, "toLowerCase(...)");
        if (cutShortBytes() > 0) {
            cutShort = ", cut short by " + cutShortBytes() + " bytes";
        } else {
            cutShort = "";
        }
        return this.bytes + " bytes, game partition at 0x" + hexString + ", files end at " + this.filesEnd + "; the supported disc is " + discSize.wholeBytes + " bytes whole or " + partitionSize + " as its game partition: layout " + layoutName + cutShort;
    }
}
