package app.library.listener;

/**
 * What a screen does with a tapped position; ContentHelper.handleClick hands the tap on to it.
 */
public interface AlbumClickListener {
    void onClick(int position, String type);
}
