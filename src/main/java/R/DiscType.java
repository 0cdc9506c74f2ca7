package R;

/**
 *<p>What a picked disc is.</p>
 *
 * <ul>
 * <li>{@link #GAME}: a disc whose boot file carries the game's title id</li>
 *<li> {@link #INSTALL}: a disc with the game's install content folder</li>
 *  <li>{@link #OTHER}: anything else</li>
 *</ul>
 */
public enum DiscType {
    GAME, INSTALL, OTHER
}
