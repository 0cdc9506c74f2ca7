/*
 * Three results of DiscImage.layout(): the whole disc, only its game partition, or neither.
 */
package R;

public enum DiscLayout {
    WHOLE,
    PARTITION,
    OTHER
}
